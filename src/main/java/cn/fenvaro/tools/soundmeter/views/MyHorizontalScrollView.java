package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells one listener of scroll changes and of a drag's start and end.
 * It does not fling, so a drag ends where the finger lifts.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onDragStart();

        void onDragEnd();
    }

    private ScrollListener listener;
    private boolean dragging;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The start is told before super scrolls, so the drag's first scroll change follows it.
        if (action == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = true;
            if (listener != null) {
                listener.onDragStart();
            }
        }
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            if (listener != null) {
                listener.onDragEnd();
            }
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // No fling: the position at the drag's end is the one reported.
    }
}
