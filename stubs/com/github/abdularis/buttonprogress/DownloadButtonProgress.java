/*
 * Stand-in for AndroidButtonProgress (com.github.abdularis:androidbuttonprogress):
 * DownloadButtonProgress, a round button showing an idle icon, or the download progress as an arc
 * once a progress is set.
 */
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DownloadButtonProgress extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Drawable idleIcon;
    private int maxProgress = 100;
    private int currentProgress = -1;

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        arcPaint.setColor(0xFFFFFFFF);
    }

    public void setIdleIcon(Drawable idleIcon) {
        this.idleIcon = idleIcon;
        invalidate();
    }

    /** Progress out of 100; from then on the arc is shown instead of the idle icon. */
    public void setCurrentProgress(int progress) {
        this.currentProgress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentProgress < 0) {
            if (idleIcon != null) {
                idleIcon.setBounds(0, 0, getWidth(), getHeight());
                idleIcon.draw(canvas);
            }
            return;
        }
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360f * currentProgress / maxProgress, false, arcPaint);
    }
}
