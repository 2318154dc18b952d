/*
 * Starts an intent's activity from a given activity, asking no result.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
