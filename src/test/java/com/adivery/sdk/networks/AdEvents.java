package com.adivery.sdk.networks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import callbacks.ResultCallback;
import callbacks.Supplier;

import com.adivery.sdk.AdFailureHandler;
import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdPlacement;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdShower;
import com.adivery.sdk.AdiveryBannerCallback;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.AdiveryNativeCallback;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.BannerLoader;
import com.adivery.sdk.BannerSize;
import com.adivery.sdk.InterstitialCallback;
import com.adivery.sdk.InterstitialLoader;
import com.adivery.sdk.NativeAdBase;
import com.adivery.sdk.NativeLoader;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.TrackingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the Adivery SDK's part for one adapter and records, in order, every callback the adapter
 * gives it.
 */
public final class AdEvents implements RewardedCallback, InterstitialCallback, AdiveryBannerCallback,
        AdiveryNativeCallback, ResultCallback, Supplier, TrackingListener, AdFailureHandler {
    /**
     * Callbacks are appended in the order the adapter makes them, which the tests compare exactly.
     */
    public final List<String> events = new ArrayList<>();
    private AdShower ad;
    private View banner;
    private NativeAdBase nativeAd;

    /**
     * Sets the adapter up with params (the activity in front is the context, when it is one),
     * registers the placement that loadParams name, initialises the adapter, loads each kind of ad
     * it offers with loadParams and uses what loaded: a full-screen ad is shown, then shown again
     * to take the show-failure path; a banner is clicked; a native ad's view is registered and
     * clicked, and its impression recorded.
     */
    public static List<String> run(NetworkAdapter adapter, Context context, String params, String loadParams)
            throws JSONException {
        AdEvents e = new AdEvents();
        JSONObject load = new JSONObject(loadParams);
        // Only an Activity is passed as the SDK's activity, otherwise null. AdMob then fails its
        // rewarded and native loads.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        adapter.setUp(new AdiverySdk(context, activity, true), new JSONObject(params));
        // The id is ad_unit_id if present, else placement_id, else the empty string that optString
        // gives for a missing key.
        String networkId = load.optString("ad_unit_id", load.optString("placement_id"));
        // This object is the listener for both the request and the placement, so their callbacks
        // land in events too.
        adapter.addPlacement(networkId, new AdPlacement(new AdRequestData.Network(load, e), e));
        adapter.initialize();
        // full-screen loads go through the loaders' AdiveryCallback form, as the SDK's do
        AdLoader rewarded = adapter.getRewardedLoader();
        if (rewarded != null) {
            // The cast picks the load overload that takes an AdiveryCallback.
            rewarded.load(context, load, (AdiveryCallback) e, null);
            // The ad is shown before the next loader runs, because the next onAdLoaded would
            // overwrite the ad field.
            e.showTwice();
        }
        InterstitialLoader interstitial = adapter.getInterstitialLoader();
        if (interstitial != null) {
            interstitial.load(context, load, (AdiveryCallback) e, null);
            e.showTwice();
        }
        BannerLoader bannerLoader = adapter.getBannerLoader(new BannerSize(320, 50), e);
        if (bannerLoader != null) {
            bannerLoader.load(context, load, e, null);
            // a tap on a banner lands on the network's view, inside the container when there is one
            if (e.banner instanceof ViewGroup) {
                ((ViewGroup) e.banner).getChildAt(0).performClick();
            } else if (e.banner != null) {
                e.banner.performClick();
            }
        }
        NativeLoader nativeLoader = adapter.getNativeLoader(e);
        if (nativeLoader != null) {
            nativeLoader.load(context, load, e, null);
            if (e.nativeAd != null) {
                View view = new View(context);
                e.nativeAd.registerView(view, Collections.singletonList(view));
                view.performClick();
                e.nativeAd.recordImpression();
            }
        }
        return e.events;
    }

    /**
     * The second show takes the show-failure path. The ad is always cleared, so a later loader
     * that fails to load cannot show this ad again.
     */
    private void showTwice() {
        if (ad != null && ad.isReady()) {
            ad.show(this);
            ad.show(this);
        }
        ad = null;
    }

    @Override
    public void onAdLoaded(AdShower loaded) {
        ad = loaded;
        events.add("loaded");
    }

    @Override
    public void onAdLoaded(View loaded) {
        banner = loaded;
        // The simple class name tells the tests which view was loaded, such as AdView or
        // FrameLayout.
        events.add("loaded " + loaded.getClass().getSimpleName());
    }

    @Override
    public void onAdLoaded(NativeAdBase loaded) {
        nativeAd = loaded;
        events.add("loaded native");
    }

    @Override
    public void onAdLoadFailed(String reason) {
        events.add("load failed: " + reason);
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdShowFailed(String reason) {
        events.add("show failed: " + reason);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed(boolean rewarded) {
        events.add("closed, rewarded " + rewarded);
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void setRewarded(boolean rewarded) {
        events.add("rewarded " + rewarded);
    }

    @Override
    public Object onResult(Object loaded) {
        events.add("loaded or failed: " + loaded);
        return null;
    }

    @Override
    public Object create() {
        events.add("show failure hook");
        return null;
    }

    @Override
    public void onEvent(String event) {
        events.add("tracked " + event);
    }

    @Override
    public void onFailure() {
        events.add("failure handler");
    }
}
