package helper;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen for a result with REQUEST_CODE (42 is taken by the detail screen).
 */
public class JumpHelper {
    public static final int REQUEST_CODE = 43;

    public static void startForResult(Activity activity, Class<?> cls) {
        activity.startActivityForResult(new Intent(activity, cls), REQUEST_CODE);
    }

    /** Passes the tapped position and the list's scroll range as "position" and "range". */
    public static void startForResultAt(Activity activity, Class<?> cls, int position, int[] range) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("position", position);
        intent.putExtra("range", range);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
