/*
 * Scrolls the reply list to a stored position, then fades the given layout's background from the
 * orange highlight colour to white to draw the eye to one item.
 */
package com.devlomi.fireapp.comments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.devlomi.fireapp.R;

class HighlightRunnable implements Runnable {
    final CommentsAdapter adapter;
    final int position;
    final ConstraintLayout layout;
    HighlightRunnable(CommentsAdapter a, int i, ConstraintLayout l) {
        adapter = a;
        position = i;
        layout = l;
    }
    @Override
    public void run() {
        adapter.sheet.replyList.scrollToPosition(position);
        // -1 is the ARGB int for opaque white, and ArgbEvaluator blends the two colours channel by
        // channel.
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(layout, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(adapter.sheet.getContext().getResources().getColor(R.color.holo_orange_light)), Integer.valueOf(-1));
        colorAnim.setDuration(3500);
        // With the 200 ms delay and the 3500 ms duration, the fade ends about 3.7 s after run
        // starts.
        colorAnim.setStartDelay(200);
        colorAnim.start();
    }
}
