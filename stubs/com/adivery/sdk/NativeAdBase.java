package com.adivery.sdk;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the Adivery SDK's native ad: the network's ad, the views the app shows it in
 * (registered with the network, which then reports clicks on them) and the impression, which the
 * SDK records once the ad is on screen.
 */
public abstract class NativeAdBase {
    private final Object ad;

    public NativeAdBase(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }

    public abstract void registerView(View rootView, List clickableViews);

    public abstract void recordImpression();
}
