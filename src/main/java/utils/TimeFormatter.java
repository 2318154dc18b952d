package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    /** yyyy-MM-dd HH:mm:ss in the local time zone. */
    public static String formatDateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** The whole seconds of ms, as DecibelFormatter.formatSeconds. */
    public static String formatDuration(long ms) {
        return DecibelFormatter.formatSeconds((int) (ms / 1000));
    }
}
