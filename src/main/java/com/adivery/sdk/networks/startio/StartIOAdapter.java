/*
 * Connects the StartApp SDK to the Adivery mediation layer. initialize reads app_id, an optional
 * mediation URL and a local flag from the adapter params and then starts the SDK. The two loader
 * factories return loaders that create a fresh StartAppAd for each request and give it to a load
 * listener. On success the listener wraps that same StartAppAd in a presenter and hands it to the
 * caller's callback. The presenter's show attaches a display listener that forwards shown, failed
 * and clicked events. Rewarded ads differ only in ad mode and in a video listener that reports the
 * reward, and prefetch supplies no placement data.
 */
package com.adivery.sdk.networks.startio;

import android.content.Context;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdLogger;
import com.adivery.sdk.AdResponse;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.InterstitialCallback;
import com.adivery.sdk.InterstitialLoader;
import com.adivery.sdk.InterstitialPresenter;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.SupplyFuture;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import kotlin.jvm.functions.Function0;

import mediation.LocalModeConfig;
import config.MediationConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Both presenters take their network key from this adapter's getNetworkName, so every ad loaded
 * through one adapter instance reports the same key.
 */
public final class StartIOAdapter extends NetworkAdapter {
    @Override
    public void initialize() {
        // optBoolean yields false when "local" is absent, so local mode stays off unless the
        // params turn it on.
        boolean isLocalMode = getParams().optBoolean("local");
        String appId = getParams().optString("app_id");
        // optString returns an empty string, not null, for a missing key, so this check passes.
        // The length test below is what rejects a missing app_id, and initialization then stops
        // before the SDK is touched.
        Intrinsics.checkNotNull(appId);
        if (appId.length() == 0) {
            AdLogger.INSTANCE.log("StartIO init failed: not app_id found");
            return;
        }
        String mediationUrl = getParams().optString("mediation_url");
        Intrinsics.checkNotNull(mediationUrl);
        // A blank mediation_url leaves MediationConfig.url as it was; only a non-empty value
        // replaces the shared setting.
        if (mediationUrl.length() > 0) {
            MediationConfig.url = mediationUrl;
        }
        // The local flag is written to the shared LocalModeConfig on every initialize, so a later
        // call with the flag absent sets it back to false.
        LocalModeConfig.enabled = isLocalMode;
        // The shared settings are written before the SDK is started with the adapter's context and
        // the app id.
        StartAppSDK.init(getContext(), appId);
        // Turns off the SDK's return ads, which it otherwise shows when the user comes back to the
        // app.
        StartAppSDK.enableReturnAds(false);
    }

    @Override
    public AdLoader createRewardedLoader() {
        // Repeats the mediation URL and local flag setup from initialize, so the shared settings
        // reflect this adapter's params each time a rewarded loader is created; the interstitial
        // factory below does not repeat it.
        String mediationUrl = getParams().optString("mediation_url");
        Intrinsics.checkNotNull(mediationUrl);
        if (mediationUrl.length() > 0) {
            MediationConfig.url = mediationUrl;
        }
        LocalModeConfig.enabled = getParams().optBoolean("local");
        return new StartIORewardedLoader();
    }

    @Override
    public InterstitialLoader createInterstitialLoader() {
        // Each call returns a new loader bound to this adapter instance through the inner-class
        // reference.
        return new StartIOInterstitialLoader();
    }

    @Override
    public String placementKey(String placementId, AdResponse.Network network) {
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(network, "network");
        // The key depends only on placementId. The network argument is checked for null and
        // otherwise ignored, so "123" always maps to "startIO:123".
        return "startIO:" + placementId;
    }

    @Override
    public SupplyFuture<AdResponse.Placement> prefetch(
            Context context,
            AdiverySdk adivery,
            String placementId,
            String placementType,
            AdResponse.Placement placementData,
            int screenHeightDp) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adivery, "adivery");
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(placementType, "placementType");
        // The future completes with the null that emptyPlacement returns, so callers get no
        // placement data from this network's prefetch.
        SupplyFuture<AdResponse.Placement> supplyAsync = SupplyFuture.supplyAsync(() -> emptyPlacement());
        Intrinsics.checkNotNullExpressionValue(supplyAsync, "supplyAsync(...)");
        return supplyAsync;
    }

    @Override
    public void setTestMode(boolean enabled) {}

    /**
     * Supplier used by prefetch; it always returns null.
     */
    private static final AdResponse.Placement emptyPlacement() {
        return null;
    }

    /**
     * Declared as an inner class so that StartIOAdapter.this can be handed to the listeners it
     * builds.
     */
    private final class StartIOInterstitialLoader extends InterstitialLoader {
        @Override
        public void load(Context context, JSONObject params, InterstitialCallback callback, Long bidExpireTimeMillis) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(params, "params");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // Each load gets its own StartAppAd, so concurrent requests never share an ad object
            // or a listener.
            StartAppAd startAppAd = new StartAppAd(context);
            // FULLPAGE mode with no ad preferences. The listener keeps this same StartAppAd, so
            // the presenter later shows exactly the ad that was loaded.
            startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, null, new InterstitialLoadListener(callback, startAppAd, StartIOAdapter.this));
        }

        /**
         * Turns the SDK's load result into calls on the caller's InterstitialCallback: a presenter
         * goes to onAdLoaded on success, and the SDK's error text goes to the log and to
         * onAdLoadFailed on failure.
         */
        public static final class InterstitialLoadListener implements AdEventListener {
            public final InterstitialCallback callback;

            public final StartAppAd startAppAd;

            public final StartIOAdapter adapter;

            public InterstitialLoadListener(InterstitialCallback callback, StartAppAd startAppAd, StartIOAdapter adapter) {
                this.callback = callback;
                this.startAppAd = startAppAd;
                this.adapter = adapter;
            }

            @Override
            public void onReceiveAd(Ad ad) {
                Intrinsics.checkNotNullParameter(ad, "ad");
                // The received Ad is only null-checked; the presenter wraps the StartAppAd kept
                // from load, not this argument.
                callback.onAdLoaded(new StartIOInterstitialAd(startAppAd, callback, adapter));
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // The ad may be null. The message then ends in "null" rather than throwing.
                AdLogger.INSTANCE.log("StartIO failed to load ad: " + (ad != null ? ad.getErrorMessage() : null));
                callback.onAdLoadFailed("StartIO failed to load ad: " + (ad != null ? ad.getErrorMessage() : null));
            }

            /**
             * Presenter handed to the mediation layer. isReady and show delegate to the wrapped
             * StartAppAd, and display events go to the same callback that received the load
             * result.
             */
            public static final class StartIOInterstitialAd extends InterstitialPresenter {
                public final StartAppAd startAppAd;

                public final InterstitialCallback callback;

                public final StartIOAdapter adapter;

                public StartIOInterstitialAd(StartAppAd startAppAd, InterstitialCallback callback, StartIOAdapter adapter) {
                    this.startAppAd = startAppAd;
                    this.callback = callback;
                    this.adapter = adapter;
                }

                @Override
                public String getNetworkKey() {
                    return adapter.getNetworkName();
                }

                @Override
                public boolean isReady() {
                    return startAppAd.isReady();
                }

                @Override
                public void show(Function0 onCompletion) {
                    // A new display listener is built on every show and forwards to the stored
                    // callback.
                    startAppAd.showAd(new InterstitialDisplayListener(callback));
                }

                public static final class InterstitialDisplayListener implements AdDisplayListener {
                    public final InterstitialCallback callback;

                    public InterstitialDisplayListener(InterstitialCallback callback) {
                        this.callback = callback;
                    }

                    @Override
                    public void adHidden(Ad ad) {
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        // A display maps to onAdShown, while a hidden ad reports nothing.
                        callback.onAdShown();
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        callback.onAdShowFailed("Startio show ad faild: " + (ad != null ? ad.getErrorMessage() : null));
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        callback.onAdClicked();
                    }
                }
            }
        }
    }

    /**
     * Same shape as the interstitial loader, but it requests REWARDED_VIDEO and reports to a
     * RewardedCallback.
     */
    private final class StartIORewardedLoader extends AdLoader {
        @Override
        public void load(Context context, JSONObject params, RewardedCallback callback, Long bidExpireTimeMillis) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(params, "params");
            Intrinsics.checkNotNullParameter(callback, "callback");
            StartAppAd startAppAd = new StartAppAd(context);
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, null, new RewardedLoadListener(callback, startAppAd, StartIOAdapter.this));
        }

        public static final class RewardedLoadListener implements AdEventListener {
            public final RewardedCallback callback;

            public final StartAppAd startAppAd;

            public final StartIOAdapter adapter;

            public RewardedLoadListener(RewardedCallback callback, StartAppAd startAppAd, StartIOAdapter adapter) {
                this.callback = callback;
                this.startAppAd = startAppAd;
                this.adapter = adapter;
            }

            // Reports the reward once the rewarded video has been watched to the end.
            public static final void onVideoCompleted(RewardedCallback callback) {
                callback.setRewarded(true);
            }

            @Override
            public void onReceiveAd(Ad ad) {
                Intrinsics.checkNotNullParameter(ad, "ad");
                callback.onAdLoaded(new StartIORewardedAd(startAppAd, callback, adapter));
                // Registered on the same StartAppAd that the presenter shows, so when that video
                // completes, setRewarded(true) is called on this load's callback. Display events
                // alone never grant the reward.
                startAppAd.setVideoListener(() -> onVideoCompleted(callback));
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                AdLogger.INSTANCE.log("StartIO failed to load ad: " + (ad != null ? ad.getErrorMessage() : null));
                callback.onAdLoadFailed("StartIO failed to load ad: " + (ad != null ? ad.getErrorMessage() : null));
            }

            /**
             * Extends InterstitialPresenter like the interstitial presenter; only the callback
             * type it stores and forwards to differs.
             */
            public static final class StartIORewardedAd extends InterstitialPresenter {
                public final StartAppAd startAppAd;

                public final RewardedCallback callback;

                public final StartIOAdapter adapter;

                public StartIORewardedAd(
                        StartAppAd startAppAd,
                        RewardedCallback callback,
                        StartIOAdapter adapter) {
                    this.startAppAd = startAppAd;
                    this.callback = callback;
                    this.adapter = adapter;
                }

                @Override
                public void show(Function0 onCompletion) {
                    startAppAd.showAd(new RewardedDisplayListener(callback));
                }

                @Override
                public boolean isReady() {
                    return startAppAd.isReady();
                }

                @Override
                public String getNetworkKey() {
                    return adapter.getNetworkName();
                }

                public static final class RewardedDisplayListener implements AdDisplayListener {
                    public final RewardedCallback callback;

                    public RewardedDisplayListener(RewardedCallback callback) {
                        this.callback = callback;
                    }

                    @Override
                    public void adHidden(Ad ad) {
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        callback.onAdShown();
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        callback.onAdShowFailed("StartIO show ad failed: " + (ad != null ? ad.getErrorMessage() : null));
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        callback.onAdClicked();
                    }
                }
            }
        }
    }

    /**
     * The base class receives the network name and the fully qualified SDK class name as plain
     * strings.
     */
    public StartIOAdapter() {
        super("StartIO", "com.startapp.sdk.adsbase.StartAppSDK");
    }
}
