package com.mbridge.msdk.out;

import java.util.List;

/**
 * Stand-in for the MBridge SDK's native listeners.
 */
public final class NativeListener {

    public interface NativeAdListener {
        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List frames);

        void onAdLoadError(String error);

        void onAdLoaded(List<Campaign> campaigns, int template);

        void onLoggingImpression(int adSourceType);
    }
}
