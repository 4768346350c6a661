package com.adivery.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's banner loader.
 */
public abstract class BannerLoader {

    public abstract void load(Context context, JSONObject params, AdiveryBannerCallback callback, Long timeout);
}
