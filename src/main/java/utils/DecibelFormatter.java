/*
 * Turns levels and durations into display text and picks a level description for a text view.
 */
package utils;

import android.content.Context;
import android.widget.TextView;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.Locale;

public class DecibelFormatter {
    /** For example 65.8 dB. */
    public static String formatDecibel(float db) {
        // Locale.US keeps the decimal point a dot on every device; 65.84 gives "65.8 dB".
        return String.format(Locale.US, "%.1f dB", db);
    }

    /** mm:ss, or hh:mm:ss from one hour. */
    public static String formatSeconds(int seconds) {
        // For 3725 s: h=1, m=2, s=5, giving "01:02:05"; 65 s gives "01:05".
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Shows the description of the level: bands below 30, 50, 70, 90, 110 and from 110. */
    public static void showDescription(Context context, TextView view, int db) {
        int id;
        // Each band's lower bound is inclusive: 29 gives description 0, 30 gives description 1.
        if (db < 30) {
            id = R.string.decibel_description_0;
        } else if (db < 50) {
            id = R.string.decibel_description_1;
        } else if (db < 70) {
            id = R.string.decibel_description_2;
        } else if (db < 90) {
            id = R.string.decibel_description_3;
        } else if (db < 110) {
            id = R.string.decibel_description_4;
        } else {
            id = R.string.decibel_description_5;
        }
        view.setText(context.getString(id));
    }
}
