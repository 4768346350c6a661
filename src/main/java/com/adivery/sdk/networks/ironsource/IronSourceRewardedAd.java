/*
 * Presents IronSource's loaded rewarded video through the interstitial presenter type. Readiness
 * and showing query the SDK's global rewarded-video state, and the network is held only to report
 * its name.
 */
package com.adivery.sdk.networks.ironsource;

import kotlin.jvm.functions.Function0;

import com.adivery.sdk.InterstitialPresenter;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceRewardedAd extends InterstitialPresenter {
    public final ISNetwork network;

    public IronSourceRewardedAd(ISNetwork network) {
        this.network = network;
    }

    @Override
    public String getNetworkName() {
        return this.network.getName();
    }

    @Override
    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void show(Function0 showCallback) {
        IronSource.showRewardedVideo();
    }
}
