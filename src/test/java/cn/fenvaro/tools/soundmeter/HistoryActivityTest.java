/*
 * Robolectric tests for the history screen: listing records newest first in light and dark themes,
 * the empty state, opening a record's detail, the delete screen round trip and reloading on a
 * change broadcast. Each test seeds records in the database, builds the activity, runs the main
 * looper, and lays the recycler view out by hand before reading its rows.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.fenvaro.tools.soundmeter.activity.HistoryActivity;
import cn.fenvaro.tools.soundmeter.activity.HistoryDeleteActivity;
import cn.fenvaro.tools.soundmeter.activity.RecordDetailActivity;

import database.RecordDatabase;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import helper.JumpHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import utils.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Inserts a record whose JSON names id 99 and returns its row id; the first test checks the
     * stored JSON carries that row id instead.
     */
    private int seed(long start, String title, String path) {
        return Records.insert(ctx, "{id:99,startTime:" + start + ",title:'" + title + "',filePath:'" + path
                + "',duration:65000,avgDecibel:65.8}");
    }

    private HistoryActivity start(boolean light) {
        // Committed synchronously, so the theme flag is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("isLight", light).commit();
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        // Runs whatever the activity posted to the main looper during setup.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.history_recycler_view);
        // A fixed 320 by 480 measure and layout lets the recycler view create view holders, so
        // findViewHolderForAdapterPosition finds on-screen rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 480);
        return rv;
    }

    private static View row(Activity a, int pos) {
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static MenuItem deleteItem(Activity a) {
        return ((Toolbar) a.findViewById(R.id.history_toolbar)).getMenu().findItem(R.id.menu_history_toolbar_jump_delete);
    }

    private static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    @Test
    public void listsNewestFirstInBothThemes() {
        // Start times 1000 and 5000: the second, seeded with a blank title, is newest, so it sits
        // at position 0 and shows its formatted start time as title.
        int old = seed(1000, "Old", "");
        seed(5000, "", "");
        View first = row(start(true), 0);
        String time = TimeFormatter.formatDateTime(5000);
        assertEquals(time, text(first, R.id.item_history_tv_title).getText().toString());
        assertEquals(time, text(first, R.id.item_history_tv_start_time).getText().toString());
        // Duration 65000 ms is 65 s, formatted "01:05".
        assertEquals("01:05", text(first, R.id.item_history_tv_duration).getText().toString());
        assertEquals("65.8 dB", text(first, R.id.item_history_tv_decibel).getText().toString());
        assertEquals(ctx.getColor(R.color.theme_02_default_text), text(first, R.id.item_history_tv_title).getCurrentTextColor());
        assertTrue(RecordDatabase.getInstance(ctx).queryById(old).getJson().contains("\"id\":" + old + ","));

        // A second activity with the dark flag; row 1 is the older record, which keeps its own
        // title.
        HistoryActivity dark = start(false);
        assertEquals(ctx.getColor(R.color.dark_background_content), ((ColorDrawable) list(dark).getBackground()).getColor());
        TextView title = text(row(dark, 1), R.id.item_history_tv_title);
        assertEquals("Old", title.getText().toString());
        assertEquals(ctx.getColor(R.color.theme_04_default_text), title.getCurrentTextColor());
    }

    @Test
    public void emptyListShowsEmptyViewAndDeleteToasts() {
        HistoryActivity a = start(true);
        // With no records the empty view shows, the list is gone and the delete item is hidden,
        // yet selecting it still toasts and starts nothing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_ll_no_history).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.history_recycler_view).getVisibility());
        MenuItem item = deleteItem(a);
        assertFalse(item.isVisible());
        a.onOptionsItemSelected(item);
        assertEquals(ctx.getString(R.string.no_history), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tapOpensDetailAndResultReloads() {
        int id = seed(1000, "A", "");
        seed(5000, "B", "");
        HistoryActivity a = start(true);
        // Row 1 is the older record A, whose id goes to the detail screen with request code 42.
        row(a, 1).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecordDetailActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(id, sent.intent.getIntExtra("id", 0));
        assertEquals(42, sent.requestCode);

        seed(9000, "C", "");
        // C is seeded before either result: a result with null data leaves two rows, while one
        // with an intent reloads to three with C on top.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(2, count(a));
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, count(a));
        assertEquals("C", text(row(a, 0), R.id.item_history_tv_title).getText().toString());
    }

    @Test
    public void deleteScreenDeletesCheckedRecords() throws Exception {
        File[] files = new File[20];
        // Start times i*1000 put r19 at position 0 and r(19-p) at position p, so position 6 is
        // r13.
        for (int i = 0; i < 20; i++) {
            files[i] = Records.writeWav(ctx, i + ".wav", new short[1]);
            seed(i * 1000, "r" + i, files[i].getPath());
        }
        HistoryActivity a = start(true);
        ((LinearLayoutManager) list(a).getLayoutManager()).scrollToPositionWithOffset(5, 0);
        row(a, 6).performLongClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(JumpHelper.REQUEST_CODE, sent.requestCode);
        assertArrayEquals(new int[]{5, 0}, sent.intent.getIntArrayExtra("range"));
        Activity d = deleteScreen(sent.intent);
        ListView lv = d.findViewById(R.id.history_delete_list);
        assertEquals(5, lv.getFirstVisiblePosition());
        assertEquals(1, lv.getCheckedItemCount());
        assertTrue(lv.isItemChecked(6));
        assertEquals("r13", lv.getItemAtPosition(6));
        // Checking position 0 as well deletes r13 and r19 with their files, leaving 18 rows and
        // r12's file.
        lv.setItemChecked(0, true);
        deleteAndReturn(a, d, sent.intent);
        assertEquals(18, count(a));
        assertFalse(files[13].exists() || files[19].exists());
        assertTrue(files[12].exists());

        // The toolbar entry opens the same screen with nothing checked; checking all 18 empties
        // the history.
        a.onOptionsItemSelected(deleteItem(a));
        sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(JumpHelper.REQUEST_CODE, sent.requestCode);
        d = deleteScreen(sent.intent);
        lv = d.findViewById(R.id.history_delete_list);
        assertEquals(0, lv.getCheckedItemCount());
        for (int i = 0; i < 18; i++) {
            lv.setItemChecked(i, true);
        }
        deleteAndReturn(a, d, sent.intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_ll_no_history).getVisibility());
        assertTrue(RecordDatabase.getInstance(ctx).getAllRecords().isEmpty());
    }

    /**
     * Builds the delete screen, in touch mode, from the intent history sent, and runs its looper.
     */
    private static Activity deleteScreen(Intent intent) {
        assertEquals(HistoryDeleteActivity.class.getName(), intent.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity d = Robolectric.buildActivity(HistoryDeleteActivity.class, intent).setup().visible().get();
        idle();
        return d;
    }

    private static void deleteAndReturn(Activity a, Activity d, Intent sent) {
        // The delete button must finish the screen; its result code and intent are then delivered
        // back to history as a returning result would be.
        d.findViewById(R.id.history_delete_btn).performClick();
        assertTrue(d.isFinishing());
        shadowOf(a).receiveResult(sent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        idle();
    }

    @Test
    public void changeBroadcastReloads() {
        HistoryActivity a = start(true);
        // Seeded after the screen loaded, so it shows only once a broadcast reloads.
        seed(1000, "A", "");
        send(3, false);
        send(4, true);
        // After status 3, then status 4 with the pro flag, the empty view still shows despite the
        // seeded record.
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_ll_no_history).getVisibility());
        // Status 4 without the pro flag reloads: the row appears and the delete item shows.
        send(4, false);
        assertEquals(View.GONE, a.findViewById(R.id.history_ll_no_history).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_recycler_view).getVisibility());
        assertEquals(1, count(a));
        assertTrue(deleteItem(a).isVisible());
        seed(2000, "B", "");
        send(4, false);
        assertEquals(2, count(a));
    }

    private void send(int status, boolean pro) {
        // Idles after sending so the registered receiver gets the broadcast before the caller
        // checks.
        ctx.sendBroadcast(new Intent("fenvaro.app.tools.soundmeter.noisedetector.broadcast")
                .putExtra("is_change_ui", status).putExtra("is_pro_version", pro));
        idle();
    }
}
