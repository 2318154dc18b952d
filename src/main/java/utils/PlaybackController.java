/*
 * Requests and abandons audio focus for playback, routing focus changes to the prepared context's
 * PlaybackListener methods. prepare has to run before notifyStarted, since the request uses the
 * listener it stores; release abandons focus and forgets that listener.
 */
package utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for playback: focus changes go to the context when it is a PlaybackListener.
 */
public class PlaybackController {
    public interface PlaybackListener {
        void onFocusLost();

        void onFocusLostTransient();

        void onFocusGained();

        void onFocusDucked();
    }

    /**
     * Static, so one listener at a time; its lambda keeps the prepared context reachable until
     * release clears it.
     */
    private static AudioManager.OnAudioFocusChangeListener focusListener;

    /** Makes the focus listener that notifyStarted requests focus with. */
    public static void prepare(Context context) {
        focusListener = change -> {
            // Checked as each change arrives; a context that isn't a PlaybackListener ignores
            // every change.
            if (!(context instanceof PlaybackListener)) {
                return;
            }
            PlaybackListener listener = (PlaybackListener) context;
            // Focus codes other than these four are ignored.
            switch (change) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLostTransient();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusDucked();
                    break;
            }
        };
    }

    public static void notifyStarted(Context context) {
        audioManager(context).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons focus and drops the listener (and with it the context). */
    public static void release(Context context) {
        // With no prepared listener release does nothing, so a second call is harmless.
        if (focusListener != null) {
            audioManager(context).abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
