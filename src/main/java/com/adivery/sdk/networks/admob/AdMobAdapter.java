/*
 * Connects the NetworkAdapter contract to the Google Mobile Ads SDK. Each create method returns an
 * anonymous loader. Its load reads ad_unit_id from the placement params, reports a missing key as
 * a load failure, and otherwise starts a Google Mobile Ads request. Rewarded and interstitial work
 * is handed to RewardedFetcher and InterstitialFetcher. Banner and native requests are built here,
 * and their listeners translate Google events into the supplied callback. Banner and native
 * loaders also report true or false to the ResultCallback given at creation. initialize starts
 * MobileAds with the adapter's context and only logs the resulting status.
 */
package com.adivery.sdk.networks.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import callbacks.ResultCallback;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdLogger;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdiveryBannerCallback;
import com.adivery.sdk.AdiveryNativeCallback;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.BannerLoader;
import com.adivery.sdk.BannerSize;
import com.adivery.sdk.InterstitialCallback;
import com.adivery.sdk.InterstitialFetcher;
import com.adivery.sdk.InterstitialLoader;
import com.adivery.sdk.NativeLoader;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.RewardedFetcher;
import com.adivery.sdk.SupplyFuture;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdMobAdapter extends NetworkAdapter {

    /**
     * Passes the network key and the fully qualified MobileAds class name to NetworkAdapter.
     */
    public AdMobAdapter() {
        super("ADMOB", "com.google.android.gms.ads.MobileAds");
    }

    @Override
    public void setTestMode(boolean testMode) {
    }

    @Override
    public void initialize() {
        AdLogger.instance.log("Admob initialize called");
        // The method reference hands the completion status to logInitialization, which only writes
        // it to the Android log.
        MobileAds.initialize(getContext(), AdMobAdapter::logInitialization);
    }

    public static void logInitialization(InitializationStatus status) {
        Log.i("AdMobAdapter.class", "Admob initialized: " + status);
    }

    @Override
    public AdLoader createRewardedAd() {
        AdLogger.instance.log("Admob createRewarded called");
        return new AdLoader() {
            @Override
            public void load(
                    Context context,
                    JSONObject params,
                    RewardedCallback callback,
                    Long silentFetchLimit) {
                // The context is checked before params are read, so a non-Activity context is
                // reported even when ad_unit_id is also missing.
                if (!(context instanceof Activity)) {
                    AdLogger.instance.log(
                            "AdMobAdapter: Rewarded ads require passing an Activity as Context parameter");
                    callback.onAdLoadFailed(
                            "AdMob: Rewarded ads require passing an Activity as Context parameter.");
                    return;
                }
                String adId;
                try {
                    // getString throws JSONException when the key is absent, and the catch turns
                    // that into a load failure instead of an exception.
                    adId = params.getString("ad_unit_id");
                } catch (JSONException e) {
                    callback.onAdLoadFailed("Admob: ad_unit_id is invalid.");
                    return;
                }
                // Loading and delivery of rewarded events to callback are left entirely to
                // RewardedFetcher.
                new RewardedFetcher(context, adId, callback).fetch();
            }
        };
    }

    @Override
    public BannerLoader createBannerLoader(
            BannerSize bannerSize, ResultCallback onAdLoadedOrFailed) {
        // Delegates unchanged to createBannerAd, which holds the whole banner flow.
        return createBannerAd(bannerSize, onAdLoadedOrFailed);
    }

    /**
     * Returns a loader that builds a fresh AdView on each load call, sized by
     * bannerSize.toAdSize(). It reports the outcome both to the per-load callback and to the
     * onAdLoadedOrFailed captured here.
     */
    public BannerLoader createBannerAd(
            BannerSize bannerSize, ResultCallback onAdLoadedOrFailed) {
        return new BannerLoader() {
            @Override
            public void load(
                    Context context,
                    JSONObject params,
                    AdiveryBannerCallback callback,
                    Long silentFetchLimit) {
                String adId;
                try {
                    adId = params.getString("ad_unit_id");
                } catch (JSONException e) {
                    callback.onAdLoadFailed("AdMob: ad_unit_id is invalid.");
                    return;
                }
                AdView view = new AdView(context);
                view.setAdSize(bannerSize.toAdSize());
                view.setAdUnitId(adId);
                AdRequest request = new AdRequest.Builder().build();
                // The listener is attached before loadAd is called, so it is in place for every
                // event of this request.
                view.setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdClicked() {
                                callback.onAdClicked();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                AdLogger.instance.log(
                                        String.format(
                                                "AdMobAdapter Ads: AdListener.onAdFailedToLoad %s",
                                                loadAdError.getMessage()));

                                // On failure, callback is notified first and onAdLoadedOrFailed
                                // receives false afterwards; the native listener uses the opposite
                                // order.
                                callback.onAdLoadFailed(
                                        "AdMob: " + loadAdError.getMessage());
                                onAdLoadedOrFailed.onResult(false);
                            }

                            @Override
                            public void onAdLoaded() {
                                // On success, true is reported first and then the loaded AdView
                                // itself is handed to callback for display.
                                onAdLoadedOrFailed.onResult(true);
                                callback.onAdLoaded(view);
                            }

                            @Override
                            public void onAdOpened() {
                                // Opening follows the click that onAdClicked has reported.
                            }
                        });
                view.loadAd(request);
            }
        };
    }

    @Override
    public InterstitialLoader createInterstitialAd() {
        return new InterstitialLoader() {
            @Override
            public void load(
                    Context context,
                    JSONObject params,
                    InterstitialCallback callback,
                    Long silentFetchLimit) {
                String adId;
                try {
                    adId = params.getString("ad_unit_id");
                } catch (JSONException e) {
                    callback.onAdLoadFailed("Admob: ad_unit_id is invalid.");
                    return;
                }
                // prefer the SDK's current activity, fall back to the given context
                Activity activity = getSdkHolder().getActivityHolder().getCurrentActivity();
                // The passed context is used only when the SDK holder has no current activity.
                if ((activity == null) && (context instanceof Activity)) activity = (Activity) context;
                if (activity != null) {
                    new InterstitialFetcher(activity, adId, callback).fetch();
                    return;
                }
                // Reached only when neither source yields an Activity; ad_unit_id has already been
                // read successfully by this point.
                callback.onAdLoadFailed("Provided context must be instance of Activity");
            }
        };
    }

    /**
     * Returns a loader that rejects non-Activity contexts and otherwise defers to requestNativeAd,
     * passing along onAdLoadedOrFailed.
     */
    @Override
    public NativeLoader createNativeLoader(ResultCallback onAdLoadedOrFailed) {
        return new NativeLoader() {
            @Override
            public void load(
                    Context context,
                    JSONObject params,
                    AdiveryNativeCallback callback,
                    Long silentFetchLimit) {
                if (!(context instanceof Activity)) {
                    AdLogger.instance.log(
                            "AdmobAdapter: Native ads require passing activity as Context parameter");
                    callback.onAdLoadFailed(
                            "AdMob: Native ads require passing activity as Context parameter");
                    return;
                }
                requestNativeAd(context, params, callback, onAdLoadedOrFailed);
            }
        };
    }

    public void requestNativeAd(
            Context context,
            JSONObject params,
            AdiveryNativeCallback callback,
            ResultCallback onAdLoadedOrFailed) {
        String adId;
        try {
            adId = params.getString("ad_unit_id");
        } catch (JSONException e) {
            callback.onAdLoadFailed("AdMob: ad_unit_id is invalid.");
            return;
        }
        // Two channels report a load: forNativeAd delivers the ad object to callback through
        // onNativeAdLoaded, while the listener's onAdLoaded only reports true to
        // onAdLoadedOrFailed.
        com.google.android.gms.ads.AdLoader admobNativeLoader =
                new com.google.android.gms.ads.AdLoader.Builder(context, adId)
                        .forNativeAd(nativeAd -> onNativeAdLoaded(callback, nativeAd))
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Reports false before forwarding the error message to
                                        // callback.
                                        onAdLoadedOrFailed.onResult(false);
                                        callback.onAdLoadFailed(
                                                "AdMob: " + loadAdError.getMessage());
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        onAdLoadedOrFailed.onResult(true);
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        // An opened native ad is reported to callback as a click.
                                        callback.onAdClicked();
                                    }
                                })
                        .build();
        admobNativeLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Wraps the Google NativeAd so that its recordImpression reports onAdShown to callback, then
     * delivers the wrapper as the loaded ad.
     */
    public static void onNativeAdLoaded(final AdiveryNativeCallback callback, NativeAd nativeAd) {
        AdMobNativeAd ad = new AdMobNativeAd(nativeAd) {
            @Override
            public void recordImpression() {
                callback.onAdShown();
            }
        };
        callback.onAdLoaded(ad);

    }

    @Override
    public SupplyFuture fetchSupply(
            Context context,
            AdiverySdk adivery,
            String placementId,
            String placementType,
            AdRequestData.Placement priceHolder,
            int supplierId) {
        // Completes asynchronously with the null placement from emptyPlacement; none of the
        // arguments are read.
        return SupplyFuture.supplyAsync(AdMobAdapter::emptyPlacement);
    }

    public static AdRequestData.Placement emptyPlacement() {
        return null;
    }

    @Override
    public String getPlacementId(String placementId, AdRequestData.Network network)
            throws JSONException {
        // Logs the network params at debug level. The ad unit id comes only from those params,
        // placementId is ignored, and an absent key throws JSONException to the caller.
        AdLogger.instance.debug("getPlacementId: " + network.getParams());
        return network.getParams().getString("ad_unit_id");
    }
}
