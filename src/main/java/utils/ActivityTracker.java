package utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the last resumed activity without keeping it alive.
 */
public class ActivityTracker {
    private static WeakReference<Activity> current;

    public static void onResume(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
