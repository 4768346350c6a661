package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' native ad; a click on it reports to the listener of the loader
 * that loaded it that the ad was clicked and opened.
 */
public class NativeAd {
    private final AdListener adListener;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public void performClick() {
        adListener.onAdClicked();
        adListener.onAdOpened();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
