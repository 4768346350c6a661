package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's tracking listener, told of events such as "impression" and
 * "complete"; the adapters call it as onEvent or track.
 */
public interface TrackingListener {
    void onEvent(String event);

    default void track(String event) {
        onEvent(event);
    }
}
