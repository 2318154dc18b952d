/*
 * Adds a callback that fires as each touch gesture on the scroll view ends.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports when a touch on it ends.
 */
public class MyScrollView extends ScrollView {

    public interface OnTouchEventCallBack {
        void onTouchEnd();
    }

    private OnTouchEventCallBack callBack;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventCallBack(OnTouchEventCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Super runs first, so the callback sees the scroll state after the lift or cancel is
        // handled.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A cancel counts as an end, and so does a tap that did not scroll.
        if (callBack != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            callBack.onTouchEnd();
        }
        return handled;
    }
}
