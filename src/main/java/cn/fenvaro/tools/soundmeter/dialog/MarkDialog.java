/*
 * Builds a themed dialog that shows a mark's time and level, with its note in an editable field.
 * The listener gets the edited note on save and a call on delete.
 */
package cn.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import fenvaro.app.tools.soundmeter.noisedetector.R;
import utils.DecibelFormatter;

/**
 * Shows a mark's time and level and edits its note. In edit mode the mark can also be deleted.
 */
public class MarkDialog extends Dialog {

    public interface MarkDialogListener {
        void onSave(String note);

        void onDelete();
    }

    public MarkDialog(Activity activity, Context context, boolean isLight, int seconds, int decibel, String note,
                      boolean editMode, MarkDialogListener listener) {
        super(activity);
        // Set-up must come before the lookups below, because it sets the content view that holds
        // these ids.
        DialogStyle.setUp(this, R.layout.dialog_mark, isLight);
        ((TextView) findViewById(R.id.dialog_title)).setText(DecibelFormatter.formatSeconds(seconds));
        ((TextView) findViewById(R.id.dialog_message)).setText(decibel + " dB");
        EditText field = findViewById(R.id.dialog_text);
        field.setText(note);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            // The note is read when OK is pressed, so the field's current text is what gets saved.
            // Saving runs before the dialog closes.
            listener.onSave(field.getText().toString());
            dismiss();
        });
        View delete = findViewById(R.id.dialog_delete);
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Closes first, since the listener opens its own confirmation dialog.
        delete.setOnClickListener(v -> {
            dismiss();
            listener.onDelete();
        });
        // Cancel only closes the dialog, and the listener hears nothing.
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
    }
}
