package com.adivery.sdk;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the Adivery SDK's banner size in dp, given to each network in its own size type.
 */
public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AdSize toAdSize() {
        return new AdSize(width, height);
    }

    public com.mbridge.msdk.out.BannerSize toMBridgeSize() {
        return new com.mbridge.msdk.out.BannerSize(width, height);
    }
}
