package com.adivery.sdk;

import callbacks.Supplier;

/**
 * Stand-in for the Adivery SDK's loaded full-screen ad, which the SDK shows; a network may run
 * onShowFailed when it cannot show the ad.
 */
public abstract class AdShower {

    public abstract boolean isReady();

    public abstract void show(Supplier onShowFailed);
}
