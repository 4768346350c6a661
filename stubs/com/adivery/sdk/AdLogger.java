package com.adivery.sdk;

import android.util.Log;

/**
 * Stand-in for the Adivery SDK's logger, reached as INSTANCE or instance; it writes to the Android
 * log under the tag "Adivery".
 */
public final class AdLogger {
    public static final AdLogger INSTANCE = new AdLogger();
    public static final AdLogger instance = INSTANCE;
    private static final String TAG = "Adivery";

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
