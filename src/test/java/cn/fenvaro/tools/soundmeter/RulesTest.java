/*
 * Checks the app's helper rules one at a time under Robolectric, each test making its own input,
 * often through Records. The rules covered are cutting a WAV file into 1024-sample frames with
 * peaks and progress, renaming and name checks, time and decibel formatting, description bands,
 * single-row database changes, the fast-click window on Robolectric's fake clock, and the routing
 * of audio focus changes to a listener. ClickGuard keeps its last click in static state, so the
 * click test first sleeps far past any earlier click.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.TextView;

import cn.fenvaro.tools.soundmeter.models.RecordEntity;
import database.RecordDatabase;
import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import util.SoundFileLoader;
import utils.ClickGuard;
import utils.DecibelFormatter;
import utils.FileNameUtils;
import utils.PlaybackController;
import utils.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wavGivesFramePeaksAndProgress() throws IOException {
        // 1500 samples make one full 1024-sample frame and a 476-sample tail, with peaks placed at
        // both frame ends to pin the boundary.
        short[] samples = new short[1500];
        samples[5] = -300;
        samples[1023] = Short.MIN_VALUE;
        samples[1024] = -701;
        samples[1499] = 700;
        String path = Records.writeWav(context, "a.wav", samples).getPath();
        List<Double> progress = new ArrayList<>();
        // Frame 0 (samples 0..1023) peaks at |-32768|, which beats |-300|. Frame 1 (1024..1499)
        // peaks at 701, so a negative sample outranks the positive 700.
        assertArrayEquals(new int[]{32768, 701}, SoundFileLoader.load(path, progress::add).getFrameGains());
        // Progress comes once per frame as samples read over the total: 1024/1500 after the first
        // frame and 1.0 after the tail. progress::add returns true, which lets loading go on.
        assertEquals(Arrays.asList(1024 / 1500.0, 1.0), progress);
        // A listener returning false stops the load, which then yields null.
        assertNull(SoundFileLoader.load(path, f -> false));
        File bad = new File(context.getExternalFilesDir(null), "b.wav");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a wav file at all".getBytes());
        }
        // Text with no RIFF header must fail with IOException.
        assertThrows(IOException.class, () -> SoundFileLoader.load(bad.getPath(), f -> true));
    }

    @Test
    public void renameKeepsExtension() throws IOException {
        File old = Records.writeWav(context, "old.wav", new short[1]);
        // Only the base name is given, and the expected path keeps the .wav extension and the old
        // folder.
        String path = FileNameUtils.renameFile(context, old.getPath(), "new");
        assertEquals(new File(old.getParent(), "new.wav").getPath(), path);
        assertTrue(new File(path).exists());
        // Renaming from old.wav's path a second time must give the empty string.
        assertEquals("", FileNameUtils.renameFile(context, old.getPath(), "x"));
    }

    @Test
    public void invalidNames() {
        // Empty and whitespace-only names count as invalid.
        assertTrue(FileNameUtils.isInvalidName(""));
        assertTrue(FileNameUtils.isInvalidName("  "));
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            // Each of the nine reserved characters fails alone after a valid letter, and the
            // assert message names the one that failed.
            assertTrue("a" + c, FileNameUtils.isInvalidName("a" + c));
        }
        // Spaces and dots inside a name stay allowed.
        assertFalse(FileNameUtils.isInvalidName("Rec 1.2"));
    }

    @Test
    public void formatsAtTheirEdges() {
        // formatSeconds switches from mm:ss to hh:mm:ss at exactly 3600 s.
        assertEquals("59:59", DecibelFormatter.formatSeconds(3599));
        assertEquals("01:00:00", DecibelFormatter.formatSeconds(3600));
        // formatDuration takes milliseconds, so its edge is 3600000, and 3599999 still reads
        // 59:59.
        assertEquals("59:59", TimeFormatter.formatDuration(3599_999));
        assertEquals("01:00:00", TimeFormatter.formatDuration(3600_000));
        // One decimal place: 65.84 shows as 65.8.
        assertEquals("65.8 dB", DecibelFormatter.formatDecibel(65.84f));
    }

    @Test
    public void descriptionBands() {
        TextView view = new TextView(context);
        int[] ids = {R.string.decibel_description_0, R.string.decibel_description_1, R.string.decibel_description_2,
                R.string.decibel_description_3, R.string.decibel_description_4, R.string.decibel_description_5};
        // Each edge opens a new band. For edge 30 the test checks 29 (band 0) and 30 (band 1), and
        // so on up to 109 (band 4) and 110 (band 5).
        int[] edges = {30, 50, 70, 90, 110};
        for (int i = 0; i < edges.length; i++) {
            for (int j = 0; j < 2; j++) {
                DecibelFormatter.showDescription(context, view, edges[i] - 1 + j);
                assertEquals(context.getString(ids[i + j]), view.getText().toString());
            }
        }
    }

    @Test
    public void updateAndDeleteTouchOneRow() {
        RecordDatabase db = RecordDatabase.getInstance(context);
        // The table must start empty, so rows from any other test would break the counts here.
        assertTrue(db.getAllRecords().isEmpty());
        int a = Records.insert(context, "1");
        int b = Records.insert(context, "2");
        RecordEntity e = new RecordEntity();
        e.setJson("3");
        // Only row a changes, and row b must keep its json.
        db.updateRecord(a, e);
        assertEquals("3", db.queryById(a).getJson());
        assertEquals("2", db.queryById(b).getJson());
        db.deleteRecord(b);
        assertNull(db.queryById(b));
        assertEquals(1, db.getAllRecords().size());
    }

    @Test
    public void clickWithin500msIsFast() {
        // Under Robolectric, SystemClock.sleep moves the fake clock, so 100 s puts this click far
        // past any earlier one kept in ClickGuard.
        SystemClock.sleep(100_000);
        assertFalse(ClickGuard.isFastClick());
        SystemClock.sleep(499);
        assertTrue(ClickGuard.isFastClick());
        // At 500 ms after the accepted click a click is accepted again, so the rejected click at
        // 499 ms did not restart the window.
        SystemClock.sleep(1);
        assertFalse(ClickGuard.isFastClick());
    }

    /**
     * Records each focus callback as one letter so the order of calls can be checked as a string.
     * It wraps a Context so the same object can be handed to PlaybackController.
     */
    static class Player extends ContextWrapper implements PlaybackController.PlaybackListener {
        String log = "";

        Player(Context base) {
            super(base);
        }

        public void onFocusLost() {
            log += "L";
        }

        public void onFocusLostTransient() {
            log += "T";
        }

        public void onFocusGained() {
            log += "G";
        }

        public void onFocusDucked() {
            log += "D";
        }
    }

    @Test
    public void focusReachesThePlayerUntilReleased() {
        Player player = new Player(context);
        // prepare followed by notifyStarted leads to the focus request checked below.
        PlaybackController.prepare(player);
        PlaybackController.notifyStarted(player);
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        for (int change : new int[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
            // Changes are fed straight into the registered listener, as the system would deliver
            // them.
            request.listener.onAudioFocusChange(change);
        }
        // Loss, transient loss, gain and duck each reach their own callback, in order.
        assertEquals("LTGD", player.log);
        PlaybackController.release(player);
        // release must abandon the very listener that was registered.
        assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
    }
}
