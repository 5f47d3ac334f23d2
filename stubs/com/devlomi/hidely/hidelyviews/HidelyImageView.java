/*
 * Stand-in for Hidely (com.devlomi.hidely, a library of this product's maker): an ImageView that
 * hides and shows itself with a short scale animation.
 */
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HidelyImageView extends AppCompatImageView {
    private static final long DURATION = 150;

    public HidelyImageView(Context context) {
        super(context);
    }

    public HidelyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HidelyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide() {
        animate().cancel();
        animate().scaleX(0f).scaleY(0f).setDuration(DURATION)
                .withEndAction(() -> setVisibility(View.INVISIBLE)).start();
    }

    public void show() {
        animate().cancel();
        if (getVisibility() != View.VISIBLE) {
            setScaleX(0f);
            setScaleY(0f);
            setVisibility(View.VISIBLE);
        }
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
