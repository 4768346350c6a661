package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

/**
 * Stand-in for the IronSource SDK: one rewarded video and one interstitial at a time, each with
 * one listener. init with an app key initialises it (an empty key leaves it uninitialised); a
 * load fills at once once initialised and fails before; a show of a loaded ad reports it opened
 * (and, for the rewarded video, its start, end and reward) and closed, a show with nothing loaded
 * fails.
 */
public final class IronSource {
    private static boolean initialized;
    private static boolean rewardedAvailable;
    private static boolean interstitialReady;
    private static RewardedVideoManualListener rewardedListener;
    private static InterstitialListener interstitialListener;
    private static LogListener logListener;

    public static void init(Activity activity, String appKey) {
        initialized = !appKey.isEmpty();
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, "init, initialized: " + initialized, 0);
        }
    }

    /**
     * Completion is reported at once on the calling thread, and never for an empty key; the
     * IronSource SDK reports it asynchronously.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        init(activity, appKey);
        if (initialized) {
            listener.onInitializationComplete();
        }
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedListener = null;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Fills synchronously, and always once initialised; the IronSource SDK loads over the network
     * and may later report no fill.
     */
    public static void loadRewardedVideo() {
        if (!initialized) {
            rewardedListener.onRewardedVideoAdLoadFailed(new IronSourceError("IronSource is not initialized"));
            return;
        }
        rewardedAvailable = true;
        rewardedListener.onRewardedVideoAvailabilityChanged(true);
        rewardedListener.onRewardedVideoAdReady();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        RewardedVideoManualListener listener = rewardedListener;
        if (listener == null) {
            return;
        }
        if (!rewardedAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError("No rewarded video available"));
            return;
        }
        // Every show here plays to the end and rewards, always before close; the IronSource SDK
        // may withhold the reward or deliver it after close.
        rewardedAvailable = false;
        listener.onRewardedVideoAvailabilityChanged(false);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement());
        listener.onRewardedVideoAdClosed();
    }

    public static void loadInterstitial() {
        if (!initialized) {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("IronSource is not initialized"));
            return;
        }
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError("No interstitial ready"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdClosed();
    }
}
