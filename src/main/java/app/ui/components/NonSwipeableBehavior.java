/*
 * Swipe-dismiss behavior that refuses every child, so attached views cannot be swiped away.
 */
package app.ui.components;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

class NonSwipeableBehavior extends SwipeDismissBehavior {

    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }
}
