package promotion;

import android.view.View;

/**
 * Stand-in for the promotion library's click helper: sets the listener.
 */
public class ClickUtils {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
