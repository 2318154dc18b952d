/*
 * Robolectric tests for the record detail screen: showing a stored record, renaming it with its
 * file, editing the remark, playback with seeking by seek bar, waveform scroll and marks, player
 * release, and adding, editing and deleting marks. Each test seeds one record JSON, opens the
 * screen with its id and drives the main looper in 16 ms steps with the choreographer paused;
 * results are read from the views, the latest dialog, the shadow player and the database.
 */
package cn.fenvaro.tools.soundmeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.activity.RecordDetailActivity;
import cn.fenvaro.tools.soundmeter.activity.ShareActivity;
import cn.fenvaro.tools.soundmeter.models.RecordModel;

import com.google.gson.Gson;

import database.RecordDatabase;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import utils.TimeFormatter;

/**
 * Native graphics give real bitmaps, which playIcon and the mark-drawing check compare pixel by
 * pixel; the config installs SeekingPlayer for every MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordDetailActivityTest.SeekingPlayer.class)
public class RecordDetailActivityTest {
    private static final long START = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RecordDetailActivity> screen;
    private RecordDetailActivity act;
    /**
     * Set by the create listener openPlayable installs, so it is the latest player the screen
     * made.
     */
    private MediaPlayer player;
    private int id;

    /** As on the platform, a player's position is a pending seek's target until the seek ends. */
    @Implements(MediaPlayer.class)
    public static class SeekingPlayer extends ShadowMediaPlayer {
        @Implementation
        protected int getCurrentPosition() {
            // A negative pending seek means none, so the real position is returned; otherwise the
            // seek target, letting tests read a seek's position right after it.
            return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
        }
    }

    /** Seeds record 1 with these extra JSON fields, opens the screen and waits for the player. */
    private void open(String fields) throws Exception {
        // With the choreographer paused, frames advance only through idle, keeping timing under
        // the test's control.
        ShadowChoreographer.setPaused(true);
        id = Records.insert(app, "{id:1,startTime:" + START
                + ",duration:10000,minDecibel:30.2,avgDecibel:65.8,maxDecibel:90" + fields + "}");
        reopen();
        // When the record has a file, up to 300 real 5 ms sleeps (about 1.5 s), each with a looper
        // step, wait for the play area to show.
        for (int i = 0; i < 300 && fields.contains("filePath") && !shown(R.id.record_detail_ll_record_play); i++) {
            Thread.sleep(5);
            idle(0);
        }
        idle(100);
        Records.clearClickGuard();
    }

    /** Opens the screen for record id, as History does. */
    private void reopen() {
        // Each call builds a new activity, which the mark test uses to see what a fresh screen
        // reads from the database.
        screen = Robolectric.buildActivity(RecordDetailActivity.class,
                new Intent(app, RecordDetailActivity.class).putExtra("id", id));
        act = screen.setup().visible().get();
    }

    /** A 10 s WAV file with one waveform item per 200 ms (40, 41, ... dB). */
    private void openPlayable(String fields) throws Exception {
        String path = Records.writeWav(app, "rec.wav", new short[80000]).getPath();
        // Gives the shadow player a 10000 ms duration for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
        StringBuilder wave = new StringBuilder();
        // Item i is 40 + i dB and covers 200 ms from i * 200 ms; 50 items fill the 10 s.
        for (int i = 0; i < 50; i++) {
            wave.append(40 + i).append(';');
        }
        open(",filePath:'" + path + "',waveformData:'" + wave + "'" + fields);
    }

    /** Lets ms pass frame by frame (the choreographer is paused, so each step draws one frame). */
    private void idle(long ms) {
        // Steps run for t = 0, 16, ... up to ms, so idle(0) is one 16 ms step and idle(100) is
        // seven, 112 ms.
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private boolean shown(int viewId) {
        return act.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    private String text(int viewId) {
        return text(act.findViewById(android.R.id.content), viewId);
    }

    /** Clicks a view after the click guard's 500 ms. */
    private void click(int viewId) {
        // 600 ms of frames first keep each click more than 500 ms after the last accepted one.
        idle(600);
        act.findViewById(viewId).performClick();
    }

    private View dialog(int viewId) {
        return ShadowDialog.getLatestDialog().findViewById(viewId);
    }

    private String dialogText(int viewId) {
        return ((TextView) dialog(viewId)).getText().toString();
    }

    /** Types into the latest dialog's field and presses its OK/Save. */
    private void answer(String text) {
        ((EditText) dialog(R.id.dialog_text)).setText(text);
        dialog(R.id.dialog_ok).performClick();
        idle(100);
    }

    /**
     * Parses the row's current JSON, so checks see what was written rather than what the views
     * show.
     */
    private RecordModel stored() {
        return new Gson().fromJson(RecordDatabase.getInstance(app).queryById(id).getJson(), RecordModel.class);
    }

    private View row(int index) {
        return ((RecyclerView) act.findViewById(R.id.record_detail_mark_recycle_view)).getChildAt(index);
    }

    private SeekBar bar() {
        return act.findViewById(R.id.record_detail_sb_play);
    }

    private boolean playIcon(int drawableId) {
        ImageView view = act.findViewById(R.id.record_detail_iv_play_btn);
        // Compares decoded bitmaps pixel for pixel, so the same resource drawn twice matches.
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) app.getDrawable(drawableId)).getBitmap());
    }

    /** A finger drag across the view's middle, through its own touch handling. */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, move and up at the view's vertical middle within 20 ms, through the view's own
        // dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void showsTheStoredRecord() throws Exception {
        // A blank title, a remark and one mark, and no file path.
        open(",title:'',remark:'quiet',markData:'20,50,door;'");
        String start = TimeFormatter.formatDateTime(START);
        assertEquals(start, text(R.id.record_detail_tv_title));
        assertEquals(start, text(R.id.record_detail_tv_start_time));
        // Min, avg and max show one decimal, so 90 reads "90.0 dB".
        assertEquals("30.2 dB", text(R.id.record_detail_tv_min));
        assertEquals("65.8 dB", text(R.id.record_detail_tv_avg));
        assertEquals("90.0 dB", text(R.id.record_detail_tv_max));
        assertEquals("00:10", text(R.id.record_detail_tv_duration));
        // Average 65.8 falls in the band from 50 to below 70, description 2.
        assertEquals(app.getString(R.string.decibel_description_2), text(R.id.record_detail_tv_decibel_description));
        assertEquals("quiet", text(R.id.record_detail_tv_remark));
        assertTrue(shown(R.id.record_detail_ll_mark_list));
        // Mark "20,50,door" reads as time 20 in tenths of a second (2 s, "00:02"), 50 dB and note
        // door.
        assertEquals("00:02", text(row(0), R.id.item_mark_tv_time));
        assertEquals("50 dB", text(row(0), R.id.item_mark_tv_decibel));
        assertEquals("door", text(row(0), R.id.item_mark_tv_note));
        // Without a file path the play area stays hidden.
        assertFalse(shown(R.id.record_detail_ll_record_play));
    }

    @Test
    public void renameStoresTitleAndRenamesTheFile() throws Exception {
        File wav = Records.writeWav(app, "old.wav", new short[800]);
        open(",title:'Old',filePath:'" + wav.getPath() + "'");
        click(R.id.record_detail_iv_edit_title);
        assertEquals("Old", dialogText(R.id.dialog_text));
        idle(100);
        TextView ok = (TextView) dialog(R.id.dialog_ok);
        int[] at = new int[2];
        // The OK button must sit within the dialog window's width and fit on one line.
        ok.getLocationInWindow(at);
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(at[0] >= 0 && at[0] + ok.getWidth() <= window.getWidth());
        assertEquals(1, ok.getLineCount());
        // A blank name toasts and keeps the dialog open.
        answer("");
        assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A slash makes the name invalid: a save error toast, while title, stored record, file and
        // the CANCELED result all stay.
        answer("a/b");
        assertEquals("Save error", ShadowToast.getTextOfLatestToast());
        assertEquals("Old", text(R.id.record_detail_tv_title));
        assertEquals("Old", stored().getTitle());
        assertTrue(wav.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

        click(R.id.record_detail_iv_edit_title);
        // A valid name renames the file with its old .wav extension in the same folder, stores
        // title and new path, and sets RESULT_OK.
        answer("Street");
        File renamed = new File(wav.getParentFile(), "Street.wav");
        assertEquals("Street", text(R.id.record_detail_tv_title));
        assertEquals("Street", stored().getTitle());
        assertEquals(renamed.getPath(), stored().getFilePath());
        assertTrue(renamed.exists() && !wav.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void editsTheRemark() throws Exception {
        open(",remark:'quiet'");
        click(R.id.record_detail_iv_remark_edit);
        answer("windy");
        assertEquals("windy", text(R.id.record_detail_tv_remark));
        // The remark is written to the stored record and the result becomes OK.
        assertEquals("windy", stored().getRemark());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void playsPausesSeeksAndPausesOnFocusLoss() throws Exception {
        openPlayable("");
        click(R.id.record_detail_iv_play_btn);
        assertTrue(player.isPlaying());
        assertTrue(playIcon(R.drawable.ic_record_pause));
        idle(2000);
        // After 2000 ms of frames the bar reads 2000 within 100 ms, shown as "00:02".
        assertEquals(2000, bar().getProgress(), 100);
        assertEquals("00:02", text(R.id.record_detail_tv_play_start_time));

        click(R.id.record_detail_iv_play_btn);
        assertFalse(player.isPlaying());
        assertTrue(playIcon(R.drawable.ic_record_play));
        int paused = bar().getProgress();
        // While paused the bar must not move, and resuming starts the player where the bar
        // stopped.
        idle(1000);
        assertEquals(paused, bar().getProgress());
        click(R.id.record_detail_iv_play_btn);
        assertTrue(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());
        assertEquals(paused, bar().getProgress());

        // Dragging from a quarter to half the bar's width seeks to about 5000 of 10000 ms; the
        // waveform scrolls to seek / 40 px, 40 ms per pixel, so 5000 gives 125 px.
        drag(bar(), bar().getWidth() / 4f, bar().getWidth() / 2f);
        View scroll = act.findViewById(R.id.record_detail_hor_scrollview);
        int seek = bar().getProgress();
        assertEquals(5000, seek, 500);
        assertEquals(seek / 40f, scroll.getScrollX(), 1);
        // One looper step lets the player reach the seek while still playing.
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(seek, player.getCurrentPosition(), 50);

        int before = scroll.getScrollX();
        // A finger moving left by 100 px scrolls the waveform forward, and the bar follows at 40
        // ms per scrolled pixel.
        drag(scroll, 200, 100);
        assertTrue(scroll.getScrollX() > before);
        int dragged = bar().getProgress();
        assertEquals(scroll.getScrollX() * 40, dragged);
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(dragged, player.getCurrentPosition(), 50);

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Permanent focus loss through the listener of the last focus request must pause playback
        // and restore the play icon.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        assertTrue(playIcon(R.drawable.ic_record_play));
    }

    @Test
    public void aFinishedPlayerIsReleasedOnReplayAndOnLeaving() throws Exception {
        openPlayable("");
        click(R.id.record_detail_iv_play_btn);
        MediaPlayer first = player;
        // 10500 ms outlasts the 10 s file, so playback ends and the icon resets.
        idle(10500);
        assertTrue(playIcon(R.drawable.ic_record_play));
        click(R.id.record_detail_iv_play_btn);
        assertTrue(player.isPlaying());
        // Replaying made a new player and put the finished one in END, released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(10500);
        // Finishing then pausing the screen must release the current player too.
        act.finish();
        screen.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withoutWaveformOnlyTheSeekBarShows() throws Exception {
        File wav = Records.writeWav(app, "old.wav", new short[800]);
        open(",filePath:'" + wav.getPath() + "'");
        // A file without waveform data shows the seek bar but neither the waveform view nor the
        // mark button.
        assertTrue(shown(R.id.record_detail_ll_record_play));
        assertTrue(shown(R.id.record_detail_sb_play));
        assertFalse(shown(R.id.record_detail_rl_play_draw_view));
        assertFalse(shown(R.id.record_detail_iv_mark));
    }

    @Test
    public void addsMarkAtThePlayhead() throws Exception {
        openPlayable(",markData:'90,70,end;'");
        click(R.id.record_detail_iv_play_btn);
        idle(1500);
        click(R.id.record_detail_iv_play_btn);
        // Item index of the playhead at 200 ms per item: a bar at about 1500 gives item 7.
        int item = bar().getProgress() / 200;
        click(R.id.record_detail_iv_mark);
        // The dialog shows item * 200 ms as whole seconds and the item's level, so item 7 gives
        // "00:01" and "47 dB".
        assertEquals(String.format("00:%02d", item / 5), dialogText(R.id.dialog_title));
        assertEquals((40 + item) + " dB", dialogText(R.id.dialog_message));
        answer("bird");
        // Stored in tenths of a second, item 7 becomes "14,47,bird;", ahead of the existing mark
        // at 90.
        assertEquals(item * 2 + "," + (40 + item) + ",bird;90,70,end;", stored().getMarkData());
        assertEquals("bird", text(row(0), R.id.item_mark_tv_note));
        View marks = act.findViewById(R.id.record_detail_play_record_mark_view);
        Bitmap bitmap = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(bitmap));
        // Marks sit at tenths * 100 / 40 px, the same 40 ms per pixel: the mark at 90 is at 225
        // px, so the new mark must be drawn in that same color, with nothing 20 px to its right.
        assertEquals(bitmap.getPixel(90 * 100 / 40, 1), bitmap.getPixel(item * 2 * 100 / 40, 1));
        assertEquals(0, bitmap.getPixel(item * 2 * 100 / 40 + 20, 1));
        // Right after adding a mark at this playhead the button is disabled, and it is enabled
        // again once playback has moved 1500 ms further.
        assertFalse(act.findViewById(R.id.record_detail_iv_mark).isEnabled());
        click(R.id.record_detail_iv_play_btn);
        idle(1500);
        assertTrue(act.findViewById(R.id.record_detail_iv_mark).isEnabled());
    }

    @Test
    public void editsAndDeletesAMark() throws Exception {
        open(",markData:'20,50,door;'");
        // Editing prefills the note; saving rewrites only that mark's note in markData.
        row(0).findViewById(R.id.item_mark_iv_edit).performClick();
        assertEquals("door", dialogText(R.id.dialog_text));
        answer("gate");
        assertEquals("gate", text(row(0), R.id.item_mark_tv_note));
        assertEquals("20,50,gate;", stored().getMarkData());
        row(0).findViewById(R.id.item_mark_iv_edit).performClick();
        // Comma and semicolon separate fields and marks in markData; a note's own come back on a
        // freshly opened screen as the full-width U+FF0C and U+FF1B.
        answer("gate, left; open");
        reopen();
        idle(100);
        assertEquals("gate\uff0c left\uff1b open", text(row(0), R.id.item_mark_tv_note));

        row(0).findViewById(R.id.item_mark_iv_edit).performClick();
        // Delete asks for confirmation; confirming removes the only mark, hiding the list and
        // leaving markData empty.
        dialog(R.id.dialog_delete).performClick();
        assertEquals(app.getString(R.string.delete_mark_msg), dialogText(R.id.dialog_message));
        dialog(R.id.dialog_ok).performClick();
        assertFalse(shown(R.id.record_detail_ll_mark_list));
        assertEquals("", stored().getMarkData());
    }

    @Test
    public void tappingAMarkSeeksToIt() throws Exception {
        openPlayable(",markData:'30,60,;70,65,;'");
        // Mark 30 is 3000 ms: tapping its row moves the bar there at once, and after one step the
        // player is playing at that position.
        row(0).performClick();
        assertEquals(3000, bar().getProgress());
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition(), 50);
        // Pausing first shows a tap also resumes playback, here at mark 70's 7000 ms.
        click(R.id.record_detail_iv_play_btn);
        row(1).performClick();
        assertEquals(7000, bar().getProgress());
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(7000, player.getCurrentPosition(), 50);
    }

    @Test
    public void shareOpensShareScreenForTheRecord() throws Exception {
        open("");
        Toolbar toolbar = act.findViewById(R.id.record_detail_toolbar);
        // The toolbar's share item opens ShareActivity with the same record id.
        toolbar.getMenu().performIdentifierAction(R.id.record_detail_menu_share, 0);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));
    }
}
