package com.ironsource.mediationsdk.sdk;

/**
 * Stand-in for the IronSource SDK's listener told when initialisation has completed.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
