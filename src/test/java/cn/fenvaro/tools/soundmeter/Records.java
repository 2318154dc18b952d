package cn.fenvaro.tools.soundmeter;

import android.content.ContentValues;
import android.content.Context;

import database.RecordDatabase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import utils.ClickGuard;

/**
 * Seeds what the recorder (not part of this project) would have stored: rows of the records table
 * and 16-bit PCM WAV files in the app's external files folder.
 */
public final class Records {

    /** Inserts a row holding json and returns its row id. */
    public static int insert(Context context, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        return (int) RecordDatabase.getInstance(context).getWritableDatabase().insert("records", null, values);
    }

    /** Clears ClickGuard's last click, which outlives a test while Robolectric restarts the clock. */
    public static void clearClickGuard() throws ReflectiveOperationException {
        Field last = ClickGuard.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Writes a mono 16-bit PCM WAV file of the given samples at 8000 Hz. */
    public static File writeWav(Context context, String name, short[] samples) throws IOException {
        File file = new File(context.getExternalFilesDir(null), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            int dataSize = samples.length * 2;
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            for (short sample : samples) {
                out.writeShort(Short.reverseBytes(sample));
            }
        }
        return file;
    }
}
