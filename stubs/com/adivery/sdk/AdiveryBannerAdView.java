package com.adivery.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Adivery SDK's banner view (the SDK is not available): a plain grey placeholder
 * whose load fills at once and tells its listener.
 */
public class AdiveryBannerAdView extends View {
    private AdiveryAdListener listener;

    public AdiveryBannerAdView(Context context) {
        this(context, null);
    }

    public AdiveryBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerAdListener(AdiveryAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
