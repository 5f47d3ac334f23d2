/*
 * Stand-in for RecordView (com.devlomi.record_view): RecordView, the bar shown while a voice note
 * is held: an elapsed-time counter and a "slide to cancel" hint. Its RecordButton reports the
 * gesture: pressing starts (onStart); sliding left past a third of the bar plus the cancel bounds
 * cancels (onCancel, then the basket animation and onAnimationEnd); releasing finishes with the
 * elapsed time (onFinish), or reports a hold under one second (onLessThanSecond).
 */
package com.devlomi.record_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordView extends LinearLayout {
    private static final long BASKET_ANIMATION_MILLIS = 500;

    private final TextView counterTime;
    private final TextView slideToCancel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener onRecordListener;
    private OnBasketAnimationEnd onBasketAnimationEnd;
    private float cancelBounds;
    private boolean recording;
    private long startTime;
    private float startX;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            counterTime.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            if (recording) handler.postDelayed(this, 1000);
        }
    };

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        counterTime = new TextView(context);
        counterTime.setText("0:00");
        slideToCancel = new TextView(context);
        slideToCancel.setText("< Slide to cancel");
        addView(counterTime);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(slideToCancel, params);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd onBasketAnimationEnd) {
        this.onBasketAnimationEnd = onBasketAnimationEnd;
    }

    /** Extra distance in dp the finger must slide before the recording is cancelled. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds * getResources().getDisplayMetrics().density;
    }

    public void setSlideToCancelArrowColor(int color) {
        slideToCancel.setCompoundDrawableTintList(android.content.res.ColorStateList.valueOf(color));
    }

    public void setCounterTimeColor(int color) {
        counterTime.setTextColor(color);
    }

    public void setSlideToCancelTextColor(int color) {
        slideToCancel.setTextColor(color);
    }

    void onActionDown(float rawX) {
        recording = true;
        startX = rawX;
        startTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        tick.run();
        if (onRecordListener != null) onRecordListener.onStart();
    }

    void onActionMove(float rawX) {
        if (!recording) return;
        if (startX - rawX > getWidth() / 3f + cancelBounds) {
            stop();
            if (onRecordListener != null) onRecordListener.onCancel();
            handler.postDelayed(() -> {
                if (onBasketAnimationEnd != null) onBasketAnimationEnd.onAnimationEnd();
            }, BASKET_ANIMATION_MILLIS);
        }
    }

    void onActionUp() {
        if (!recording) return;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (onRecordListener == null) return;
        if (recordTime < 1000) onRecordListener.onLessThanSecond();
        else onRecordListener.onFinish(recordTime, false);
    }

    private void stop() {
        recording = false;
        handler.removeCallbacks(tick);
        counterTime.setText("0:00");
    }
}
