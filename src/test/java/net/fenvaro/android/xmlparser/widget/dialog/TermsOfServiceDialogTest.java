/*
 * Shows TermsOfServiceDialog over two test activities and checks its buttons. Host implements the
 * dialog's callback and logs each call, including the stored agreement flag when agree fires;
 * Plain does not implement it, and only sets the app theme and exposes the default preferences.
 * show commits the dialog fragment at once so its Dialog exists, and click idles the main looper
 * so anything posted by a click, such as a dismissal, runs before the checks.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceDialogTest {
    private static final String AGREED = "terms_of_service_agreed";

    public static class Plain extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate so the activity and its dialog use the app's
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }

        SharedPreferences prefs() {
            return PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    public static class Host extends Plain implements TermsOfServiceDialog.TermsOfServiceCallback {
        String log = "";

        public void onExitClicked() {
            log += "exit";
        }

        public void onAgreeClicked() {
            // Reading the preference inside the callback shows whether agreement was saved before
            // the host was told.
            log += "agree:" + prefs().getBoolean(AGREED, false);
        }

        public void onClauseClicked() {
            log += "clause ";
        }
    }

    private static Dialog show(FragmentActivity activity, Bundle args) {
        TermsOfServiceDialog dialog = new TermsOfServiceDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "terms");
        // Without this the commit stays pending and getDialog still returns null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeIsStoredBeforeTheHostHears() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = show(host, null);
        click(dialog, R.id.agree_text_view);
        assertFalse(dialog.isShowing());
        assertEquals("agree:true", host.log);
    }

    @Test
    public void exitClosesAndClauseIsReported() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = show(host, null);
        // The clause click is reported first, and exit then closes the dialog.
        click(dialog, R.id.term_of_service_clause_text_view);
        click(dialog, R.id.exit_text_view);
        assertFalse(dialog.isShowing());
        assertEquals("clause exit", host.log);
    }

    @Test
    public void otherHostGetsAStickyDialogWithItsIcon() throws InterruptedException {
        Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("arg_icon", R.drawable.ic_google_play);
        Dialog dialog = show(plain, args);
        // With no callback host, exit and agree leave the dialog up and store nothing.
        click(dialog, R.id.exit_text_view);
        click(dialog, R.id.agree_text_view);
        // An outside touch does not cancel it either.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        assertFalse(plain.prefs().contains(AGREED));
        ImageView icon = dialog.findViewById(R.id.term_of_service_icon_image_view);
        // The icon from "arg_icon" arrives off the main thread, so this polls up to 100 times at
        // 50 ms each, idling the looper every time.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
    }
}
