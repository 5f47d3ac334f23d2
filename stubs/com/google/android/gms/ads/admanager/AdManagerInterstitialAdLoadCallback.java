/*
 * Stand-in for Google Mobile Ads SDK: AdManagerInterstitialAdLoadCallback.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
