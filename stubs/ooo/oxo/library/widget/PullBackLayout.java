/*
 * Stand-in for PullBackLayout (ooo.oxo.library.widget, oxoooo pull-back-layout): a frame whose
 * content can be pulled down to close the screen. A downward drag past the touch slop starts a
 * pull; the content follows the finger and the callback hears the progress (drag distance over
 * height). On release a pull past a third of the height (or a fast fling down) completes,
 * otherwise the content slides back and the pull is cancelled.
 */
package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullBackLayout extends FrameLayout {
    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private Callback callback;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean pulling;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                trackVelocity(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
                    startPull();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.max(0f, event.getY() - downY);
                if (!pulling && dy > touchSlop) startPull();
                if (pulling) {
                    View content = getContent();
                    if (content != null) content.setTranslationY(dy);
                    if (callback != null) callback.onPull(getHeight() == 0 ? 0f : Math.min(1f, dy / getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) release(Math.max(0f, event.getY() - downY));
                return true;
            default:
                return true;
        }
    }

    private void startPull() {
        if (pulling) return;
        pulling = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (callback != null) callback.onPullStart();
    }

    private void release(float dy) {
        pulling = false;
        float velocity = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        View content = getContent();
        if (dy > getHeight() / 3f || velocity > minFlingVelocity) {
            if (content != null) content.animate().translationY(getHeight()).setDuration(200).start();
            if (callback != null) callback.onPullComplete();
        } else {
            if (content != null) content.animate().translationY(0f).setDuration(200).start();
            if (callback != null) callback.onPullCancel();
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
