/*
 * Stand-in for RecordView (com.devlomi.record_view): OnBasketAnimationEnd, the end of the discard
 * animation after a cancelled recording.
 */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
