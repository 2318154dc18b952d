package cn.fenvaro.tools.soundmeter.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * Set-up shared by the app's dialogs: a title-less window showing a layout in the theme's colours.
 */
final class DialogStyle {

    private DialogStyle() {
    }

    /**
     * Shows the layout in the dialog, as wide as the screen, on the theme's content background,
     * with every text (labels, fields and buttons) in the theme's default text colour.
     */
    static void setUp(Dialog dialog, int layoutId, boolean isLight) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(isLight ? R.color.light_background_content : R.color.dark_background_content);
        int color = dialog.getContext().getResources().getColor(isLight ? R.color.theme_02_default_text : R.color.theme_04_default_text);
        setTextColor(dialog.findViewById(android.R.id.content), color);
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }
}
