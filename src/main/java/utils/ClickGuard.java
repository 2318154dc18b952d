package utils;

import android.os.SystemClock;

/**
 * Drops taps that come under 500 ms after the last accepted one.
 */
public class ClickGuard {
    // Far in the past, so the first click is accepted however small the clock is.
    private static long lastClick = Long.MIN_VALUE / 2;

    /**
     * True when the last accepted click was under 500 ms ago; otherwise records this click.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
