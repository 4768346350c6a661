package com.adivery.sdk;

import android.view.View;

/**
 * Stand-in for the Adivery SDK's callback of a banner load; a loaded banner hands over its view.
 */
public interface AdiveryBannerCallback {
    void onAdLoaded(View banner);

    void onAdLoadFailed(String reason);

    void onAdClicked();
}
