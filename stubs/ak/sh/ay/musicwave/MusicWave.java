/*
 * Stand-in for MusicWave (akshay2211): a view drawing the waveform bytes of a Visualizer as
 * vertical bars.
 */
package ak.sh.ay.musicwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] bytes;

    public MusicWave(Context context) {
        this(context, null);
    }

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF888888);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Waveform bytes as a Visualizer gives them (unsigned 8-bit, 128 is silence). */
    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) return;
        float mid = getHeight() / 2f;
        float step = (float) getWidth() / bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            float amplitude = Math.abs((bytes[i] & 0xFF) - 128) / 128f * mid;
            float x = i * step;
            canvas.drawLine(x, mid - amplitude, x, mid + amplitude, paint);
        }
    }
}
