/*
 * Opens ShareActivity on seeded records and checks what it shows and shares. Each test inserts a
 * row through open, which passes the row id in the intent; record builds the JSON, and wav writes
 * a WAV file when a sound file is wanted. Files load on ShareActivity's own threads, so settle
 * joins those threads and then drains the main looper where their results are posted. wave renders
 * the thumbnail view and reads back one pixel. Menu actions go through click, which first moves
 * the fake clock past ClickGuard's window, and clearStatics resets the static state these shares
 * depend on before every test.
 */
package cn.fenvaro.tools.soundmeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.activity.ShareActivity;
import cn.fenvaro.tools.soundmeter.dialog.DialogLoading;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Static state outlives a test: FileProvider's cached roots and ClickGuard's last click. */
    @Before
    public void clearStatics() throws Exception {
        // FileProvider keeps path roots per authority in this static map; clearing it makes the
        // next content URI get built from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Records.clearClickGuard();
    }

    private ShareActivity open(String json) {
        // The row id becomes the "id" extra that the activity uses to look the record up.
        Intent intent = new Intent(context, ShareActivity.class).putExtra("id", Records.insert(context, json));
        // visible attaches the window so views get real sizes, which the data image test reads.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
    }

    /**
     * A null path leaves out filePath. Marks are semicolon-separated entries of comma fields, and
     * the optional third field is the note.
     */
    private static String record(String path, long duration, String marks) {
        return "{\"title\":\"Office\",\"startTime\":0,\"duration\":" + duration + ",\"minDecibel\":40.5,"
                + "\"avgDecibel\":55,\"maxDecibel\":70.2,\"remark\":\"\",\"markData\":\"" + marks
                + "\"" + (path == null ? "" : ",\"filePath\":\"" + path + "\"") + "}";
    }

    /** A WAV file of loud samples, then silence up to size bytes of data (a sparse file). */
    private String wav(String name, int loud, int size) throws Exception {
        short[] samples = new short[loud];
        Arrays.fill(samples, (short) 16000);
        File file = Records.writeWav(context, name, samples);
        // writeWav leaves a 44-byte header whose data size sits at byte 40. setLength pads with
        // zero bytes (silence), and the new size is patched in little-endian. For wav("big.wav",
        // 1024, 1 << 28) that gives 2048 loud bytes followed by about 256 MB of zeros.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(44 + size);
            raf.seek(40);
            raf.writeInt(Integer.reverseBytes(size));
        }
        return file.getPath();
    }

    /** Waits for the sound file loads to end, then runs what they posted. */
    private static void settle() throws Exception {
        // getAllStackTraces lists live threads, and those whose class name starts with
        // ShareActivity's name are its nested thread classes.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ShareActivity.class.getName())) {
                // Each join waits at most 20 s, so a stuck load fails the later checks instead of
                // hanging the run.
                t.join(20000);
            }
        }
        // Results the loaders posted to the main thread run only when the paused looper is idled.
        shadowOf(getMainLooper()).idle();
    }

    /** The colour the thumbnail view draws at the middle of its first column. */
    private static int wave(ShareActivity a) {
        View v = a.findViewById(R.id.share_audio_thumbnail_view);
        // A fixed 50x40 layout makes the drawing independent of screen size. (0, 20) is mid-height
        // in the first column, and a result of 0 means nothing was drawn there.
        v.layout(0, 0, 50, 40);
        Bitmap b = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(0, 20);
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static void click(ShareActivity a, int id) {
        // One second of fake time puts the click past ClickGuard's 500 ms window, so it is not
        // dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((Toolbar) a.findViewById(R.id.share_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static int shown(ShareActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void showsSummaryAndTogglesMarkList() {
        // 65000 ms shows as 01:05, and the average of 55 falls in the 50–69 band, description 2.
        ShareActivity a = open(record(null, 65000, "15,60,door;30,72"));
        assertEquals("Office", ((TextView) a.findViewById(R.id.share_tv_title)).getText().toString());
        assertEquals("40.5 dB", ((TextView) a.findViewById(R.id.share_tv_min)).getText().toString());
        assertEquals("70.2 dB", ((TextView) a.findViewById(R.id.share_tv_max)).getText().toString());
        assertEquals("01:05", ((TextView) a.findViewById(R.id.share_tv_duration)).getText().toString());
        assertEquals(a.getString(R.string.decibel_description_2),
                ((TextView) a.findViewById(R.id.share_tv_decibel_description)).getText().toString());
        // The empty remark hides the remark row.
        assertEquals(View.GONE, shown(a, R.id.share_ll_remark));
        assertEquals(1, a.adContainer.getChildCount());
        assertEquals(View.VISIBLE, shown(a, R.id.share_ll_mark_list));
        RecyclerView list = a.findViewById(R.id.share_recycle_view_mark_list);
        // There are two mark entries, and only the first has a note.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("door", ((TextView) list.getChildAt(0).findViewById(R.id.item_mark_tv_note)).getText().toString());
        View eye = a.findViewById(R.id.share_iv_mark_list_show);
        // The eye icon hides both the list header and the list, and a second click shows them
        // again.
        eye.performClick();
        assertEquals(View.GONE, shown(a, R.id.share_ll_mark_list_des));
        assertEquals(View.GONE, list.getVisibility());
        eye.performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.share_ll_mark_list_des));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void loadsWaveformAndBackCancels() throws Exception {
        // The 4096 samples fill exactly the 8192 data bytes, so this file has no padding.
        ShareActivity a = open(record(wav("a.wav", 4096, 8192), 3600000, ""));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogLoading);
        settle();
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, shown(a, R.id.share_cl_audio_thumbnail));
        // Once loaded, the first column is drawn in the opaque colour 0xFF2196F3.
        assertEquals(0xFF2196F3, wave(a));

        File text = new File(context.getExternalFilesDir(null), "n.wav");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a sound file at all");
        }
        // A text file in place of a WAV leaves the thumbnail hidden once its load fails.
        a = open(record(text.getPath(), 1000, ""));
        settle();
        assertEquals(View.GONE, shown(a, R.id.share_cl_audio_thumbnail));

        // Reading 256 MB takes seconds, so Back comes long before the end.
        a = open(record(wav("big.wav", 1024, 1 << 28), 1000, ""));
        // Back on the loading dialog cancels the load; idle runs the cancel, and settle then waits
        // for the loader thread.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        settle();
        assertEquals(View.GONE, shown(a, R.id.share_cl_audio_thumbnail));
        // A cancelled load draws nothing, so the pixel is 0.
        assertEquals(0, wave(a));
    }

    @Test
    public void sharesAudioFile() throws Exception {
        // Ten samples give 20 data bytes against a two-hour duration, and the test expects no
        // loading dialog and a hidden thumbnail.
        ShareActivity a = open(record(wav("s.wav", 10, 20), 7200000, ""));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, shown(a, R.id.share_cl_audio_thumbnail));
        assertEquals(View.GONE, shown(a, R.id.share_ll_mark_list));
        click(a, R.id.share_menu_audio_file);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A file in the external files folder maps to the external_files root of the app's
        // FileProvider authority.
        assertEquals("content://fenvaro.app.tools.soundmeter.noisedetector.fileprovider/external_files/s.wav",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        a = open(record(null, 1000, ""));
        Menu menu = ((Toolbar) a.findViewById(R.id.share_toolbar)).getMenu();
        // Without a filePath the audio item is hidden.
        assertFalse(menu.findItem(R.id.share_menu_audio_file).isVisible());
    }

    @Test
    public void sharesDataImageWithoutHiddenMarks() throws Exception {
        ShareActivity a = open(record(null, 1000, "15,60,door;30,72"));
        File dir = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SoundMeter");
        // Heights are read while the page is laid out, before any share, to compare against the
        // saved images.
        int content = a.findViewById(R.id.share_ll_content).getHeight();
        int list = a.findViewById(R.id.share_ll_mark_list).getHeight();
        click(a, R.id.share_menu_data);
        assertNull(shadowOf(a).getNextStartedActivity());
        File first = dir.listFiles((d, n) -> n.endsWith(".webp"))[0];
        int withList = decode(first).getHeight();
        // The first image, taken with the mark list shown, is taller than the content layout.
        assertTrue(withList > content);

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        // A leftover image that the second share must remove.
        assertTrue(new File(dir, "old.webp").createNewFile());
        // Hides the mark list before the second image is made.
        a.findViewById(R.id.share_iv_mark_list_show).performClick();
        click(a, R.id.share_menu_data);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File[] files = dir.listFiles();
        // Sorted by name, .nomedia comes first because '.' sorts before digits.
        Arrays.sort(files);
        // Only .nomedia and the new image remain, so both old.webp and the first image are gone.
        assertEquals(2, files.length);
        assertEquals(".nomedia", files[0].getName());
        // Images are named as 8 digits, an underscore and 6 digits.
        assertTrue(files[1].getName().matches("\\d{8}_\\d{6}\\.webp"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/SoundMeter/" + files[1].getName()));
        // The height lost between the two images equals the hidden list's height, so hidden marks
        // are left out of the image.
        assertEquals(list, withList - decode(files[1]).getHeight());
    }
}
