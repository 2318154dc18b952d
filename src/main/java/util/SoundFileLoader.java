package util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A 16-bit PCM WAV file reduced to one peak per frame of 1024 sample frames (the last may be
 * shorter): the largest absolute sample over all channels, 0..32768.
 */
public class SoundFileLoader {
    private static final int FRAME_SAMPLES = 1024;

    public interface ProgressListener {
        /** Returns false to stop loading. */
        boolean reportProgress(double fractionComplete);
    }

    private int[] frameGains;

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Reads the file at path, reporting the fraction of the data read after each frame. Returns
     * null as soon as the listener answers false; throws IOException when the file is not a
     * 16-bit PCM WAV file.
     */
    public static SoundFileLoader load(String path, ProgressListener listener) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(ascii(head, 0)) || !"WAVE".equals(ascii(head, 8))) {
                throw new IOException("Not a WAV file");
            }
            int channels = 0;
            byte[] chunk = new byte[8];
            while (true) {
                in.readFully(chunk); // EOFException when no data chunk follows
                long size = le(chunk).getInt(4) & 0xffffffffL;
                String id = ascii(chunk, 0);
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    if (size < 16) {
                        throw new IOException("Bad fmt chunk");
                    }
                    in.readFully(fmt);
                    ByteBuffer b = le(fmt);
                    if (b.getShort(0) != 1 || b.getShort(14) != 16) {
                        throw new IOException("Not 16-bit PCM");
                    }
                    channels = b.getShort(2);
                    size -= 16;
                } else if (id.equals("data")) {
                    if (channels <= 0) {
                        throw new IOException("No fmt chunk before data");
                    }
                    return readFrames(in, size, channels, listener);
                }
                // Chunks are padded to an even size.
                skip(in, size + (size & 1));
            }
        }
    }

    private static SoundFileLoader readFrames(DataInputStream in, long size, int channels,
                                              ProgressListener listener) throws IOException {
        int blockAlign = 2 * channels;
        long dataBytes = size / blockAlign * blockAlign;
        int numFrames = (int) ((dataBytes / blockAlign + FRAME_SAMPLES - 1) / FRAME_SAMPLES);
        SoundFileLoader loader = new SoundFileLoader();
        loader.frameGains = new int[numFrames];
        byte[] buf = new byte[FRAME_SAMPLES * blockAlign];
        long read = 0;
        for (int f = 0; f < numFrames; f++) {
            int len = (int) Math.min(buf.length, dataBytes - read);
            in.readFully(buf, 0, len);
            read += len;
            int peak = 0;
            for (int i = 0; i < len; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
            }
            loader.frameGains[f] = peak;
            if (!listener.reportProgress((double) read / dataBytes)) {
                return null;
            }
        }
        return loader;
    }

    private static String ascii(byte[] b, int offset) {
        return new String(b, offset, 4, StandardCharsets.US_ASCII);
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                throw new EOFException();
            }
            n -= skipped;
        }
    }
}
