package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's presenter of a loaded interstitial (some networks present their
 * rewarded videos through it too); it names the network that serves the ad, under either name.
 */
public abstract class InterstitialPresenter extends VideoAdPresenter {

    public String getNetworkName() {
        return getNetworkKey();
    }

    public String getNetworkKey() {
        return null;
    }
}
