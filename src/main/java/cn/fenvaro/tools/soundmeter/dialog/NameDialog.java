package cn.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * Edits a text, such as a record's name (one line, not empty) or its remark (several lines).
 */
public class NameDialog extends Dialog {

    public interface NameDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    public NameDialog(Activity activity, Context context, boolean isLight, boolean singleLine, boolean allowEmpty,
                      String title, String text, String emptyMessage, String okText, NameDialogListener listener) {
        super(activity);
        DialogStyle.setUp(this, R.layout.dialog_name, isLight);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        EditText field = findViewById(R.id.dialog_text);
        field.setSingleLine(singleLine);
        field.setText(text);
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(okText);
        // An empty field is refused with a toast unless allowed; the dialog then stays open.
        ok.setOnClickListener(v -> {
            String value = field.getText().toString();
            if (value.isEmpty() && !allowEmpty) {
                Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onConfirm(value);
            dismiss();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
    }
}
