/*
 * Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads): MobileAds.
 * Ads are not served here: initialize only records that the app asked for it, and every ad
 * request answers "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

}
