/*
 * Builds a themed confirm dialog whose title, message and OK label come from the caller, and sends
 * the button choice to one listener.
 */
package cn.fenvaro.tools.soundmeter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * Asks the user to confirm an action described by a title and a message.
 */
public class CommonDialog extends Dialog {

    public interface CommonDialogListener {
        void onConfirm();

        void onCancel();
    }

    public CommonDialog(Context context, boolean isLight, boolean cancelOnTouchOutside, String title, String message,
                        String okText, CommonDialogListener listener) {
        super(context);
        DialogStyle.setUp(this, R.layout.dialog_common, isLight);
        // When allowed, a touch outside closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(okText);
        ok.setOnClickListener(v -> {
            // Both buttons dismiss first, so the listener runs after the dialog has closed.
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
