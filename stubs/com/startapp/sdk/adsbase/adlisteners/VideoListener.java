package com.startapp.sdk.adsbase.adlisteners;

/**
 * Stand-in for the StartApp SDK's listener told when a rewarded video was watched to its end.
 */
public interface VideoListener {
    void onVideoCompleted();
}
