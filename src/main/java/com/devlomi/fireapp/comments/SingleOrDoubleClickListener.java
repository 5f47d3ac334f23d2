/*
 * Turns raw view clicks into either a single-click or a double-click callback. Each click shares
 * the doubleClicked flag with a check that runs 300 ms later, and a click within 300 ms of the
 * previous one fires onDoubleClick instead.
 */
package com.devlomi.fireapp.comments;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class SingleOrDoubleClickListener implements View.OnClickListener {

    boolean doubleClicked = false;
    private long lastClickTime = 0;
    private long doubleClickInterval = 300;

    public abstract void onSingleClick();

    public abstract void onDoubleClick();

    @Override
    public void onClick(View v) {
        doubleClicked = false;
        long clickTime = SystemClock.elapsedRealtime();
        if ((clickTime - lastClickTime) < doubleClickInterval) {
            onDoubleClick();
            doubleClicked = true;
        }

        // Example: clicks at 0 and 200 ms fire onDoubleClick at 200, and both delayed checks, at
        // 300 and 500 ms, find the flag set and skip onSingleClick.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!doubleClicked) {
                    onSingleClick();
                    doubleClicked = false;
                }
            }
        }, 300);
        lastClickTime = SystemClock.elapsedRealtime();
    }

}
