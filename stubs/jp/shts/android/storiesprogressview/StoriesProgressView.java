/*
 * Stand-in for StoriesProgressView (jp.shts.android:storiesprogressview), in the form of the fork
 * this app uses: one bar segment per story. A segment fills over its story's duration; when it is
 * full the listener hears onNext, or onComplete after the last one. Besides the published calls
 * (counts, durations, startStories, pause, resume, destroy) the fork has index-taking calls:
 * setCurrent(i) shows story i as waiting (earlier segments full, later ones empty), startStory(i)
 * starts filling segment i (called once story i has loaded), skip(i) fills segment i and moves on,
 * reverse(i) empties segment i and goes back.
 */
package jp.shts.android.storiesprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final long DEFAULT_DURATION = 2000;

    private final List<Segment> segments = new ArrayList<>();
    private long[] durations = new long[0];
    private StoriesListener storiesListener;
    private ValueAnimator animator;
    private int current = -1;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout here, so no segments exist until a count is set
        // by code; the library's view also reads a progressCount attribute from them and builds
        // its bars at once.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void setStoriesCount(int storiesCount) {
        long[] values = new long[storiesCount];
        java.util.Arrays.fill(values, DEFAULT_DURATION);
        setStoriesCountWithDurations(values);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        cancelAnimation();
        this.durations = durations.clone();
        segments.clear();
        removeAllViews();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < durations.length; i++) {
            Segment segment = new Segment(getContext());
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) params.leftMargin = gap;
            addView(segment, params);
            segments.add(segment);
        }
        current = -1;
    }

    /** Starts filling segment from, with every segment before it full. */
    public void startStories(int from) {
        setCurrent(from);
        startStory(from);
    }

    public void setCurrent(int index) {
        if (index < 0 || index >= segments.size()) return;
        cancelAnimation();
        current = index;
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setFraction(i < index ? 1f : 0f);
        }
    }

    public void startStory(int index) {
        if (index < 0 || index >= segments.size()) return;
        if (index != current) setCurrent(index);
        cancelAnimation();
        Segment segment = segments.get(index);
        segment.setFraction(0f);
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durations[index]);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(v -> segment.setFraction((float) v.getAnimatedValue()));
        a.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled && animator == animation) {
                    animator = null;
                    finishSegment(index);
                }
            }
        });
        animator = a;
        a.start();
    }

    public void skip(int index) {
        if (index < 0 || index >= segments.size()) return;
        cancelAnimation();
        finishSegment(index);
    }

    public void reverse(int index) {
        if (index < 0 || index >= segments.size()) return;
        cancelAnimation();
        segments.get(index).setFraction(0f);
        if (index > 0) {
            segments.get(index - 1).setFraction(0f);
            current = index - 1;
        }
        if (storiesListener != null) storiesListener.onPrev();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        cancelAnimation();
    }

    private void finishSegment(int index) {
        segments.get(index).setFraction(1f);
        if (storiesListener == null) return;
        if (index == segments.size() - 1) storiesListener.onComplete();
        else storiesListener.onNext();
    }

    private void cancelAnimation() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null) a.cancel();
    }

    private static final class Segment extends View {
        private final Paint background = new Paint();
        private final Paint foreground = new Paint();
        private float fraction;

        Segment(Context context) {
            super(context);
            background.setColor(0x8CFFFFFF);
            foreground.setColor(0xFFFFFFFF);
        }

        void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), background);
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), foreground);
        }
    }
}
