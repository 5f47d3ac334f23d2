/*
 * Stand-in for CircularStatusView (com.devlomi.circularstatusview, a library of this product's
 * maker): a ring around an avatar cut into one portion per status, each portion with its colour.
 */
package com.devlomi.circularstatusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

public class CircularStatusView extends View {
    private static final float GAP_DEGREES = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final SparseIntArray portionColors = new SparseIntArray();
    private int portionsCount;
    private int portionsColor = 0xFF2196F3;

    public CircularStatusView(Context context) {
        this(context, null);
    }

    /**
     * No XML attributes are read in this stub, and the ring's width and spacing are fixed, whereas
     * the library takes portion width, spacing, count and colour from its attributes.
     */
    public CircularStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setPortionsCount(int portionsCount) {
        this.portionsCount = portionsCount;
        invalidate();
    }

    /** One colour for every portion; colours set per index are dropped. */
    public void setPortionsColor(int color) {
        this.portionsColor = color;
        portionColors.clear();
        invalidate();
    }

    public void setPortionColorForIndex(int index, int color) {
        portionColors.put(index, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (portionsCount <= 0) return;
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float gap = portionsCount == 1 ? 0 : GAP_DEGREES;
        float sweep = 360f / portionsCount;
        for (int i = 0; i < portionsCount; i++) {
            paint.setColor(portionColors.get(i, portionsColor));
            canvas.drawArc(bounds, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}
