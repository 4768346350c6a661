package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's handler of a placement's failed load.
 */
public interface AdFailureHandler {
    void onFailure();
}
