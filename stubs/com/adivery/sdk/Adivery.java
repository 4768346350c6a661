package com.adivery.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Adivery SDK's app-level API (the SDK is not available). No ad is fetched: a
 * prepare with a non-empty placement id makes that placement loaded and tells the global
 * listeners; a show of a loaded placement tells them it closed and unloads it. An empty id loads
 * nothing.
 */
public final class Adivery {
    private static final List<AdiveryListener> listeners = new ArrayList<>();
    private static final Set<String> loaded = new HashSet<>();
    private static final Set<String> appOpen = new HashSet<>();
    private static final Set<String> interstitial = new HashSet<>();

    private Adivery() {
    }

    /** Starts a fresh session: listeners and loaded placements of an earlier application are dropped. */
    public static void configure(Application application, String appId) {
        // This stub ignores the application and the app id; the Adivery SDK uses the app id to set
        // itself up.
        listeners.clear();
        loaded.clear();
    }

    public static void addGlobalListener(AdiveryListener listener) {
        listeners.add(listener);
    }

    public static void removeGlobalListener(AdiveryListener listener) {
        listeners.remove(listener);
    }

    public static void prepareInterstitialAd(Context context, String placementId) {
        if (load(placementId, interstitial)) {
            for (AdiveryListener l : new ArrayList<>(listeners)) {
                l.onInterstitialAdLoaded(placementId);
            }
        }
    }

    public static void prepareRewardedAd(Context context, String placementId) {
        if (load(placementId, null)) {
            for (AdiveryListener l : new ArrayList<>(listeners)) {
                l.onRewardedAdLoaded(placementId);
            }
        }
    }

    public static void prepareAppOpenAd(Activity activity, String placementId) {
        if (load(placementId, appOpen)) {
            for (AdiveryListener l : new ArrayList<>(listeners)) {
                l.onAppOpenAdLoaded(placementId);
            }
        }
    }

    public static boolean isLoaded(String placementId) {
        return loaded.contains(placementId);
    }

    /** Shows a loaded interstitial or rewarded ad; an interstitial's close is told to the listeners. */
    public static void showAd(String placementId) {
        if (loaded.remove(placementId) && interstitial.contains(placementId)) {
            for (AdiveryListener l : new ArrayList<>(listeners)) {
                l.onInterstitialAdClosed(placementId);
            }
        }
    }

    public static void showAppOpenAd(Activity activity, String placementId) {
        if (loaded.remove(placementId) && appOpen.contains(placementId)) {
            for (AdiveryListener l : new ArrayList<>(listeners)) {
                l.onAppOpenAdClosed(placementId);
            }
        }
    }

    private static boolean load(String placementId, Set<String> kind) {
        if (placementId == null || placementId.isEmpty()) {
            return false;
        }
        if (kind != null) {
            kind.add(placementId);
        }
        loaded.add(placementId);
        return true;
    }
}
