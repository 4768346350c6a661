/*
 * Presents the single interstitial that IronSource has loaded. Readiness and showing go to the
 * SDK's global interstitial state rather than to a per-ad object, and the held network supplies
 * only the network name.
 */
package com.adivery.sdk.networks.ironsource;

import kotlin.jvm.functions.Function0;

import com.adivery.sdk.InterstitialPresenter;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceInterstitialAd extends InterstitialPresenter {
    public final ISNetwork network;

    public IronSourceInterstitialAd(ISNetwork network) {
        this.network = network;
    }

    @Override
    public String getNetworkName() {
        return this.network.getName();
    }

    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void show(Function0 showCallback) {
        IronSource.showInterstitial();
    }
}
