package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's entry point: init with an app id lets ads load.
 */
public final class StartAppSDK {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    /**
     * The flag is ignored here; the real SDK uses it to turn return ads on or off.
     */
    public static void enableReturnAds(boolean enabled) {
    }

    static boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }
}
