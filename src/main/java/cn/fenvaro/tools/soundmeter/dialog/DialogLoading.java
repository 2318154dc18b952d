package cn.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;
import fenvaro.app.tools.soundmeter.noisedetector.R;
import java.lang.ref.WeakReference;

/**
 * A progress spinner with a message. Back cancels it, which runs the caller's cancel listener.
 */
public class DialogLoading extends Dialog {

    private DialogLoading(Context context) {
        super(context);
    }

    /**
     * Builds and shows the dialog over the activity.
     */
    public static DialogLoading create(WeakReference<Activity> activity, boolean isLight, String message,
                                       boolean cancelOnTouchOutside, boolean dimBehind) {
        DialogLoading dialog = new DialogLoading(activity.get());
        DialogStyle.setUp(dialog, R.layout.dialog_loading, isLight);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (!dimBehind) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        return dialog;
    }
}
