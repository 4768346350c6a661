package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's placement: the network entry serving it and the handler told
 * when a load for it fails.
 */
public class AdPlacement {
    private final AdRequestData.Network network;
    private final AdFailureHandler failureHandler;

    public AdPlacement(AdRequestData.Network network, AdFailureHandler failureHandler) {
        this.network = network;
        this.failureHandler = failureHandler;
    }

    public AdRequestData.Network getNetwork() {
        return network;
    }

    public AdFailureHandler getFailureHandler() {
        return failureHandler;
    }
}
