package com.adivery.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's native ad loader.
 */
public abstract class NativeLoader {

    public abstract void load(Context context, JSONObject params, AdiveryNativeCallback callback, Long timeout);
}
