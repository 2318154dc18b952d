/*
 * Draws one vertical line per pixel column, centred on the view's middle, whose height follows the
 * loudest gain among the frames mapped to that column. setSoundFile stores the loader and
 * invalidates, and onDraw reads its gains each pass; with no loader or zero frames nothing is
 * drawn.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.SoundFileLoader;

/**
 * Draws a sound file's frame peaks, one vertical line per pixel column.
 */
public class ShareAudioThumbnailView extends View {

    private final Paint paint = new Paint();
    private SoundFileLoader soundFile;

    public ShareAudioThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    public void setSoundFile(SoundFileLoader soundFile) {
        this.soundFile = soundFile;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null || soundFile.getNumFrames() == 0) {
            return;
        }
        int frames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            // The loudest frame of the frames this column covers.
            int from = (int) ((long) x * frames / width);
            // The long cast keeps x * frames from overflowing, and the max gives each column at
            // least one frame, so with 50 frames over 100 columns both x=0 and x=1 cover frame 0.
            int to = Math.max(from + 1, (int) ((long) (x + 1) * frames / width));
            int peak = 0;
            for (int i = from; i < to; i++) {
                peak = Math.max(peak, gains[i]);
            }
            // A peak of 16384 draws a line half the view's height.
            float half = middle * peak / 32768f;
            canvas.drawLine(x + 0.5f, middle - half, x + 0.5f, middle + half, paint);
        }
    }
}
