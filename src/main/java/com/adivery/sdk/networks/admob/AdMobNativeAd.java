package com.adivery.sdk.networks.admob;

import android.view.View;

import com.adivery.sdk.NativeAdBase;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

/**
 * An AdMob native ad as an Adivery native ad; the adapter overrides recordImpression to report the
 * impression.
 */
public abstract class AdMobNativeAd extends NativeAdBase {

    public AdMobNativeAd(NativeAd nativeAd) {
        super(nativeAd);
    }

    /**
     * A click on one of the clickable views is a click on the AdMob ad, which AdMob reports through
     * the loader's AdListener.
     */
    @Override
    public void registerView(View rootView, List clickableViews) {
        // The cast requires getAd to return the NativeAd that the constructor was given.
        NativeAd nativeAd = (NativeAd) getAd();
        // Each listener replaces any click listener the view already had.
        for (Object view : clickableViews) {
            ((View) view).setOnClickListener(clicked -> nativeAd.performClick());
        }
    }
}
