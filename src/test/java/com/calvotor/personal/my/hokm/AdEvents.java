package com.calvotor.personal.my.hokm;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryListener;

import java.util.ArrayList;
import java.util.List;

/** Records the app-open and interstitial events that Adivery tells its global listeners from now on. */
class AdEvents extends AdiveryListener {
    /**
     * Events are kept in the order the listener receives them.
     */
    final List<String> list = new ArrayList<>();

    AdEvents() {
        // Registration happens in the constructor, so events from before creation are never
        // recorded. Nothing here removes the listener.
        Adivery.addGlobalListener(this);
    }

    @Override
    public void onAppOpenAdLoaded(String placementId) {
        list.add("app open loaded");
    }

    @Override
    public void onAppOpenAdClosed(String placementId) {
        list.add("app open closed");
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        list.add("interstitial closed");
    }
}
