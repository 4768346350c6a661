package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's callback of a rewarded ad load.
 */
public interface RewardedCallback extends AdiveryCallback {
    void onAdClosed(boolean rewarded);

    void setRewarded(boolean rewarded);
}
