/*
 * Styles an activity's status bar once, in the constructor, through WindowInsetsControllerCompat;
 * the flag is inverted, so true turns the light status-bar appearance off and false turns it on.
 */
package com.devlomi.fireapp.comments;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public class StatusBarStyler {
    public StatusBarStyler(Activity activity, boolean isLightTransparentBar) {

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat winduInsetsController = new WindowInsetsControllerCompat(window, decorView);
        winduInsetsController.setAppearanceLightStatusBars(!isLightTransparentBar);

    }
}
