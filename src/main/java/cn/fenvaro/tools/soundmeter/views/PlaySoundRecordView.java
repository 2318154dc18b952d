package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * Draws the waveform inside a MyHorizontalScrollView, one bar per 200 ms item. The playhead is
 * fixed at the left edge of the visible area, so the time shown there is scrollX on the scale of
 * UNIT_DP dp per 40 ms unit.
 */
public class PlaySoundRecordView extends View implements MyHorizontalScrollView.ScrollListener {

    /** Width of one 40 ms unit in dp, shared with PlayRecordMarkView. */
    static final float UNIT_DP = 1f;
    /** Units per waveform item (200 ms). */
    private static final int ITEM_UNITS = 5;
    /** Decibel value drawn at full height. */
    private static final int MAX_DB = 120;

    public interface PlaybackScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStart();

        void onScrollTo(int ms);

        void onScrollEnd();
    }

    private final Paint paint = new Paint();
    private final float unitPx;
    private int[] decibels = new int[0];
    private int barColor;
    private int units;
    private MyHorizontalScrollView scrollView;
    private PlaybackScrollListener scrollListener;
    private boolean dragging;

    public PlaySoundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unitPx = unitPx(context);
    }

    /** Pixels per 40 ms unit. */
    static float unitPx(Context context) {
        return UNIT_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Width for the given units plus one screen width, so that the end can reach the playhead. */
    static int contentWidth(Context context, int units) {
        return Math.round(units * unitPx(context)) + context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Items are "pos,db" or "db"; only the decibel is drawn. */
    public void setWaveformData(boolean isLight, String[] items) {
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            values[i] = Integer.parseInt(item.substring(item.indexOf(',') + 1));
        }
        decibels = values;
        barColor = ContextCompat.getColor(getContext(), isLight ? R.color.theme_02_default_text : R.color.theme_04_default_text);
        invalidate();
    }

    public void setHorizontalScrollView(MyHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        scrollView.setScrollListener(this);
    }

    /** Sets the length in 40 ms units, which sets the width. */
    public void setTimeList(int units) {
        this.units = units;
        requestLayout();
    }

    /** Scrolls so that the playhead shows the given time in 10 ms units. */
    public void setDefaultScaleValue(int value) {
        scrollView.scrollTo(Math.round(value * 10 / 40f * unitPx), 0);
    }

    public void setOnScrollListenerCallback(PlaybackScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        invalidate();
        if (dragging && scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
            scrollListener.onScrollTo(Math.round(l * 40 / unitPx));
        }
    }

    @Override
    public void onDragStart() {
        dragging = true;
        if (scrollListener != null) {
            scrollListener.onScrollStart();
        }
    }

    @Override
    public void onDragEnd() {
        dragging = false;
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(contentWidth(getContext(), units), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the visible part is drawn; every scroll change redraws.
        int left = scrollView != null ? scrollView.getScrollX() : 0;
        int right = left + (scrollView != null ? scrollView.getWidth() : getWidth());
        int height = getHeight();
        float step = ITEM_UNITS * unitPx;
        paint.setColor(barColor);
        for (int i = (int) (left / step); i < decibels.length && i * step < right; i++) {
            float x = i * step;
            float barHeight = height * Math.min(decibels[i], MAX_DB) / (float) MAX_DB;
            canvas.drawRect(x, height - barHeight, x + step * 0.6f, height, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawRect(left, 0, left + 2 * unitPx, height, paint);
    }
}
