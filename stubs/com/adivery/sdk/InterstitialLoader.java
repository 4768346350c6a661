package com.adivery.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's interstitial ad loader.
 */
public abstract class InterstitialLoader {

    public void load(Context context, JSONObject params, AdiveryCallback callback, Long timeout) {
        load(context, params, (InterstitialCallback) callback, timeout);
    }

    public abstract void load(Context context, JSONObject params, InterstitialCallback callback, Long timeout);
}
