package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.fenvaro.tools.soundmeter.models.MarkItem;

/**
 * Draws a marker at each mark, on the same scale and width as PlaySoundRecordView.
 */
public class PlayRecordMarkView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<MarkItem> marks = new ArrayList<>();
    private final float unitPx;
    private int units;

    public PlayRecordMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unitPx = PlaySoundRecordView.unitPx(context);
    }

    /** Sets the length in 40 ms units, which sets the width. */
    public void setTimeList(int units) {
        this.units = units;
        requestLayout();
    }

    public void setMarks(List<MarkItem> marks, boolean isLight) {
        this.marks.clear();
        this.marks.addAll(marks);
        paint.setColor(isLight ? 0xFFFF5722 : 0xFFFF8A65);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(PlaySoundRecordView.contentWidth(getContext(), units), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A triangle at the top and a thin line down at the mark's time (100 ms units).
        float size = 4 * unitPx;
        for (MarkItem mark : marks) {
            float x = mark.getPosition() * 100 / 40f * unitPx;
            path.reset();
            path.moveTo(x - size, 0);
            path.lineTo(x + size, 0);
            path.lineTo(x, size * 1.5f);
            path.close();
            canvas.drawPath(path, paint);
            canvas.drawRect(x - unitPx / 2, 0, x + unitPx / 2, getHeight(), paint);
        }
    }
}
