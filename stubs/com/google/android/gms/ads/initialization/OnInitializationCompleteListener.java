package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' listener told when initialisation has completed.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
