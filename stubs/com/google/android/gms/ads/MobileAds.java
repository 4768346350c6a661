package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads' entry point; initialisation completes at once.
 */
public final class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once in this stub; Google Mobile Ads completes initialisation asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
