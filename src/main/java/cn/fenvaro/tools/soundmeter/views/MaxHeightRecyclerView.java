/*
 * Caps a RecyclerView's height by rewriting the height spec before measuring.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * A RecyclerView whose height is capped at R.dimen.mark_list_max_height.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.mark_list_max_height);
        // The parent's height spec is dropped in favour of AT_MOST the cap, so the list wraps its
        // rows up to that height, even when the parent gives an exact size.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
