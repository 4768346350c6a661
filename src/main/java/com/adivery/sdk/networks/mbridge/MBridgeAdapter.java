/*
 * Connects the MBridge ad SDK to the Adivery mediation layer by producing loaders for banner,
 * interstitial, native and rewarded ads. Each loader reads placement_id and unit_id from its JSON
 * params, builds the matching MBridge view or handler, and attaches a listener that turns MBridge
 * events into Adivery callbacks before it calls load. The interstitial and rewarded loader
 * factories and initialize all apply the adapter config first, writing the global
 * SdkFlags.localMode and MediationConfig.url. The banner and native loaders also report load
 * success or failure through a ResultCallback fixed when the loader is created. prepareRequest
 * supplies a null request, so this network contributes no bid request.
 */
package com.adivery.sdk.networks.mbridge;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import callbacks.ResultCallback;
import callbacks.Supplier;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdLogger;
import com.adivery.sdk.AdPlacement;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdShower;
import com.adivery.sdk.AdiveryBannerCallback;
import com.adivery.sdk.AdiveryNativeCallback;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.BannerLoader;
import com.adivery.sdk.BannerSize;
import com.adivery.sdk.Dispatcher;
import com.adivery.sdk.InterstitialCallback;
import com.adivery.sdk.InterstitialLoader;
import com.adivery.sdk.NativeAdBase;
import com.adivery.sdk.NativeLoader;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.RewardedCallback;
import com.adivery.sdk.SupplyFuture;
import com.adivery.sdk.TrackingListener;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.system.MBridgeSDKImpl;

import config.MediationConfig;
import config.SdkFlags;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MBridgeAdapter extends NetworkAdapter {
    /**
     * Supplies the null result that prepareRequest wraps in its future.
     */
    private static final AdRequestData.Request noBid() {
        return null;
    }

    /**
     * Each call returns a fresh loader, and each load on it builds a new MBBannerView, so no
     * banner state is shared between loads.
     */
    public final BannerLoader createBannerLoader(final BannerSize bannerSize, final ResultCallback onAdLoadedOrFailed) {
        return new BannerLoader() {
            @Override  // com.adivery.sdk.BannerLoader
            public void load(final Context context, JSONObject params, final AdiveryBannerCallback callback, Long timeout) {
                final String placementId;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(params, "params");
                Intrinsics.checkNotNullParameter(callback, "callback");
                try {
                    // optString never throws; this guard only keeps the JSONException handler legal
                    if (false) {
                        throw (JSONException) null;
                    }
                    // A missing key yields the empty-string default and not an exception, and the
                    // value goes to the banner's init with no emptiness check.
                    placementId = params.optString("placement_id", "");
                    Intrinsics.checkNotNull(placementId);
                } catch (JSONException unused) {
                    callback.onAdLoadFailed("MBridge: placement_id is invalid.");
                    return;
                }
                try {
                    if (false) {
                        throw (JSONException) null;
                    }
                    String unitId = params.optString("unit_id", "");
                    Intrinsics.checkNotNull(unitId);
                    final MBBannerView view = new MBBannerView(context);
                    // Held in a final local so the success listener can later convert the same
                    // width and height into pixels.
                    final com.mbridge.msdk.out.BannerSize size = bannerSize.toMBridgeSize();

                    // The view is initialized, then given its listener, and only then loaded, so
                    // no load event can arrive before the listener is in place.
                    view.init(size, placementId, unitId);
                    view.setBannerAdListener(new BannerAdListener() {
                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void closeFullScreen(MBridgeIds ids) {
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onClick(MBridgeIds ids) {
                            callback.onAdClicked();
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onCloseBanner(MBridgeIds ids) {
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onLeaveApp(MBridgeIds ids) {
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onLoadFailed(MBridgeIds ids, String error) {
                            // With a null error the message is just "MBridge: ". The failure goes
                            // both to the ad callback and, as FALSE, to the loader-level
                            // ResultCallback.
                            StringBuilder sb = new StringBuilder();
                            sb.append("MBridge: ");
                            if (error == null) {
                                error = "";
                            }
                            sb.append(error);
                            callback.onAdLoadFailed(sb.toString());
                            onAdLoadedOrFailed.onResult(Boolean.FALSE);
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onLoadSuccessed(MBridgeIds ids) {
                            // Success is reported to the ResultCallback before the view is wrapped
                            // and handed to the ad callback.
                            onAdLoadedOrFailed.onResult(Boolean.TRUE);
                            FrameLayout frameLayout = new FrameLayout(context);

                            // The SDK's dp size is converted to pixels; a width of 320 dp at
                            // density 2.0 gives 640 px, and the int cast truncates any fraction.
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getWidth(), frameLayout.getResources().getDisplayMetrics());

                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getHeight(), frameLayout.getResources().getDisplayMetrics());
                            // Width and height are fixed pixel values taken from the MBridge size,
                            // so the banner does not stretch to its parent.
                            view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                            frameLayout.addView(view);
                            // The caller receives the FrameLayout wrapper, which holds the banner
                            // view as its only child.
                            callback.onAdLoaded(frameLayout);
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void onLogImpression(MBridgeIds ids) {
                        }

                        @Override  // com.mbridge.msdk.out.BannerAdListener
                        public void showFullScreen(MBridgeIds ids) {
                            // A full-screen expansion of the banner is reported to Adivery as a
                            // click, the same as onClick.
                            callback.onAdClicked();
                        }
                    });
                    view.load();
                } catch (JSONException unused2) {
                    callback.onAdLoadFailed("MBridge: unit_id is invalid.");
                }
            }
        };
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public BannerLoader getBannerLoader(BannerSize bannerSize, ResultCallback onAdLoadedOrFailed) {
        Intrinsics.checkNotNullParameter(bannerSize, "bannerSize");
        Intrinsics.checkNotNullParameter(onAdLoadedOrFailed, "onAdLoadedOrFailed");
        // Null checks run first; each call then builds a new loader bound to this size and result
        // callback.
        return createBannerLoader(bannerSize, onAdLoadedOrFailed);
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public InterstitialLoader getInterstitialLoader() {
        try {
            // getString throws when "local" is missing; the empty catch then leaves the global
            // flag as it was. Only the exact string "true" sets it true, and any other present
            // value sets it false.
            SdkFlags.localMode = getConfig().getString("local").equals("true");
        } catch (Throwable unused) {
        }
        String mediationUrl = getConfig().optString("mediation_url");
        Intrinsics.checkNotNull(mediationUrl);
        // Only a non-empty mediation_url replaces the global URL; an absent key reads as "" and
        // keeps the current value.
        if (mediationUrl.length() > 0) {
            MediationConfig.url = mediationUrl;
        }
        return new InterstitialLoader() {
            @Override // com.adivery.sdk.InterstitialLoader
            public void load(final Context context, JSONObject params, final InterstitialCallback callback, Long timeout) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(params, "params");
                Intrinsics.checkNotNullParameter(callback, "callback");
                // Both IDs read as "" when absent, so a missing or empty ID fails the load before
                // any MBridge handler is created.
                String placementId = params.optString("placement_id", "");
                String unitId = params.optString("unit_id");
                Intrinsics.checkNotNull(placementId);
                if (placementId.length() == 0) {
                    callback.onAdLoadFailed("MBridge: placement_id is invalid.");
                    return;
                }
                Intrinsics.checkNotNull(unitId);
                if (unitId.length() == 0) {
                    callback.onAdLoadFailed("MBridge: unit_id is invalid.");
                    return;
                }
                // The handler is built with the Context passed to load, and the listener below
                // keeps a reference to it for show.
                final MBNewInterstitialHandler handler = new MBNewInterstitialHandler(context, placementId, unitId);
                handler.setInterstitialVideoListener(new NewInterstitialListener() {
                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onAdClicked(MBridgeIds ids) {
                        callback.onAdClicked();
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo info) {
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onAdShow(MBridgeIds ids) {
                        callback.onAdShown();
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onEndcardShow(MBridgeIds ids) {
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onLoadCampaignSuccess(MBridgeIds ids) {
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onResourceLoadFail(MBridgeIds ids, String error) {
                        // The same message is logged as an error; a null error appears as "null"
                        // through string concatenation.
                        callback.onAdLoadFailed("Mintegral load failed: " + error);
                        AdLogger.instance.error("Mintegral load failed: " + error);
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onResourceLoadSuccess(MBridgeIds ids) {
                        // Adivery learns of the ad only when its resources have finished loading,
                        // because onLoadCampaignSuccess does nothing.
                        callback.onAdLoaded(new AdShower() {

                            @Override // com.adivery.sdk.AdShower
                            public void show(Supplier supplier) {
                                // The supplier argument is ignored here, and isReady reports true
                                // from the moment the shower is created.
                                handler.show();
                            }

                            @Override // com.adivery.sdk.AdShower
                            public boolean isReady() {
                                return true;
                            }
                        });
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onShowFail(MBridgeIds ids, String error) {
                        callback.onAdShowFailed("Mintegral show failed: " + error);
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onVideoComplete(MBridgeIds ids) {
                    }

                    @Override // com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
                    public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                        callback.onAdClosed();
                    }
                });
                handler.load();
            }
        };
    }

    @Override // com.adivery.sdk.NetworkAdapter
    public NativeLoader getNativeLoader(final ResultCallback onAdLoadedOrFailed) {
        // The ResultCallback given here is shared by every load made through the returned loader.
        Intrinsics.checkNotNullParameter(onAdLoadedOrFailed, "onAdLoadedOrFailed");
        return new NativeLoader() {
            @Override // com.adivery.sdk.NativeLoader
            public void load(Context context, JSONObject params, final AdiveryNativeCallback callback, Long timeout) {
                final String placementId;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(params, "params");
                Intrinsics.checkNotNullParameter(callback, "callback");
                try {
                    // optString never throws; this guard only keeps the JSONException handler legal
                    if (false) {
                        throw (JSONException) null;
                    }
                    placementId = params.optString("placement_id", "");
                    Intrinsics.checkNotNull(placementId);
                } catch (JSONException unused) {
                    callback.onAdLoadFailed("MBridge: placement_id is invalid.");
                    return;
                }
                try {
                    if (false) {
                        throw (JSONException) null;
                    }
                    String unitId = params.optString("unit_id", "");
                    Intrinsics.checkNotNull(unitId);
                    // The native properties map is built from both IDs; videoSupport is switched
                    // on and ad_num is set to 1 before the handler reads the map.
                    Map<String, Object> properties = MBBidNativeHandler.getNativeProperties(placementId, unitId);

                    properties.put("videoSupport", Boolean.TRUE);
                    properties.put("ad_num", 1);
                    // Unlike the rewarded loader, the native handler uses the Context passed to
                    // load.
                    final MBNativeHandler handler = new MBNativeHandler(properties, context);

                    handler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override // com.mbridge.msdk.out.NativeListener.NativeAdListener
                        public void onAdClick(Campaign campaign) {
                            callback.onAdClicked();
                        }

                        @Override // com.mbridge.msdk.out.NativeListener.NativeAdListener
                        public void onAdFramesLoaded(List frames) {
                            // Success reaches the ResultCallback from the frames event, while
                            // onAdLoaded below only informs the ad callback.
                            onAdLoadedOrFailed.onResult(Boolean.TRUE);
                        }

                        @Override // com.mbridge.msdk.out.NativeListener.NativeAdListener
                        public void onAdLoadError(String error) {
                            // A null error becomes an empty message with no "MBridge: " prefix,
                            // unlike the banner path.
                            callback.onAdLoadFailed(error == null ? "" : error);
                            onAdLoadedOrFailed.onResult(Boolean.FALSE);
                        }

                        @Override // com.mbridge.msdk.out.NativeListener.NativeAdListener
                        public void onAdLoaded(final List<Campaign> campaigns, int type) {
                            // A null or empty list ends here with no callback of either kind, so
                            // the caller is told neither success nor failure from this event.
                            if (campaigns == null || campaigns.isEmpty()) {
                                return;
                            }
                            // The last campaign is the one wrapped; with ad_num set to 1, a list
                            // of size one gives its only element at index 0.
                            final Campaign campaign = CollectionsKt.last(campaigns);
                            NativeAdBase nativeAd = new NativeAdBase(campaign) {
                                @Override  // com.adivery.sdk.NativeAdBase
                                public void registerView(View view, List list) {
                                    Intrinsics.checkNotNullParameter(view, "rootView");
                                    Intrinsics.checkNotNullParameter(list, "list");
                                    // The last campaign of the same list is looked up again, so
                                    // registration and the wrapped ad refer to the same campaign.
                                    handler.registerView(view, list, CollectionsKt.last(campaigns));
                                }

                                @Override  // com.adivery.sdk.NativeAdBase
                                public void recordImpression() {
                                    // Impression recording is reported to Adivery as the ad being
                                    // shown.
                                    callback.onAdShown();
                                }
                            };
                            callback.onAdLoaded(nativeAd);
                        }

                        @Override // com.mbridge.msdk.out.NativeListener.NativeAdListener
                        public void onLoggingImpression(int adCount) {
                        }
                    });
                    handler.load();
                } catch (JSONException unused2) {
                    callback.onAdLoadFailed("MBridge: unit_id is invalid.");
                }
            }
        };
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public SupplyFuture<AdRequestData.Request> prepareRequest(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Request zone, int adModel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adivery, "adivery");
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(placementType, "placementType");
        // The future always completes with the null from noBid, whatever arguments are passed in.
        SupplyFuture<AdRequestData.Request> supplyAsync = SupplyFuture.supplyAsync(() -> noBid());
        Intrinsics.checkNotNullExpressionValue(supplyAsync, "supplyAsync(...)");
        return supplyAsync;
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public String getUnitId(String placementId, AdRequestData.NetworkData network) throws JSONException {
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(network, "network");
        // getString throws JSONException when unit_id is absent, and that exception propagates to
        // the caller as this method declares.
        String unitId = network.getParams().getString("unit_id");
        Intrinsics.checkNotNullExpressionValue(unitId, "getString(...)");
        return unitId;
    }

    public static final void initSdk(MBridgeSDKImpl mbridgeSDK, Map map, MBridgeAdapter adapter) {
        // Starts the MBridge SDK with the configuration map, the context held by the Adivery SDK,
        // and a new MBridgeInitListener.
        mbridgeSDK.init(map, adapter.getSdk().getContext(), new MBridgeInitListener());
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public void applySetting(boolean value) {
    }

    public MBridgeAdapter() {
        super("MINTEGRAL", "com.mbridge.msdk.MBridgeSDK");
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public AdLoader getRewardedLoader() {
        try {
            SdkFlags.localMode = getConfig().getString("local").equals("true");
        } catch (Throwable unused) {
        }
        String mediationUrl = getConfig().optString("mediation_url");
        Intrinsics.checkNotNull(mediationUrl);
        if (mediationUrl.length() > 0) {
            MediationConfig.url = mediationUrl;
        }
        return new AdLoader() {
            @Override // com.adivery.sdk.AdLoader
            public void load(final Context context, JSONObject params, final RewardedCallback callback, Long timeout) {
                final String placementId;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(params, "params");
                Intrinsics.checkNotNullParameter(callback, "callback");
                // As in the interstitial loader, a missing or empty ID fails the load before the
                // handler is built.
                placementId = params.optString("placement_id", "");
                String unitId = params.optString("unit_id");
                Intrinsics.checkNotNull(placementId);
                if (placementId.length() == 0) {
                    callback.onAdLoadFailed("MBridge: placement_id is invalid.");
                    return;
                }
                Intrinsics.checkNotNull(unitId);
                if (unitId.length() == 0) {
                    callback.onAdLoadFailed("MBridge: unit_id is invalid.");
                    return;
                }
                // This handler uses the Context held by the Adivery SDK, not the Context passed to
                // load.
                final MBRewardVideoHandler handler = new MBRewardVideoHandler(MBridgeAdapter.this.getSdk().getContext(), placementId, unitId);
                // A mutable holder shared by the shower and the listener: show stores the supplier
                // in it, and onShowFail reads it back.
                final Ref.ObjectRef<Supplier> supplierRef = new Ref.ObjectRef<>();

                handler.setRewardVideoListener(new RewardVideoListener() {
                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                        boolean completed;
                        // A null rewardInfo counts as an incomplete view, so onAdClosed receives
                        // false.
                        if (rewardInfo != null) {
                            completed = rewardInfo.isCompleteView();
                        } else {
                            completed = false;
                        }
                        callback.onAdClosed(completed);
                        // The "complete" tracking event fires only after a complete view and only
                        // when the placement, its network data and its tracker are all present;
                        // any missing link ends the callback silently after onAdClosed.
                        if (rewardInfo != null && rewardInfo.isCompleteView()) {
                            Intrinsics.checkNotNull(placementId);
                            AdPlacement placement = MBridgeAdapter.this.getPlacement(placementId);
                            if (placement == null) {
                                return;
                            }
                            AdRequestData.NetworkData networkData = placement.getNetwork();
                            TrackingListener tracker = networkData != null ? networkData.getTracker() : null;
                            if (tracker != null) {
                                tracker.onEvent("complete");
                            }
                        }
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onAdShow(MBridgeIds ids) {
                        callback.onAdShown();
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onEndcardShow(MBridgeIds ids) {
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onLoadSuccess(MBridgeIds ids) {
                        AdLogger.instance.debug("mbrdige load success");
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onShowFail(MBridgeIds ids, String error) {
                        // The supplier stored by show, if any, has create called on it before the
                        // failure is reported.
                        Supplier supplier = supplierRef.element;
                        if (supplier != null) {
                            supplier.create();
                        }
                        if (error == null) {
                            // A null error is replaced by a fixed message so the callback never
                            // receives null.
                            error = "MBridge: Unknown Error";
                        }
                        callback.onAdShowFailed(error);
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onVideoAdClicked(MBridgeIds ids) {
                        callback.onAdClicked();
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onVideoComplete(MBridgeIds ids) {
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onVideoLoadFail(MBridgeIds ids, String error) {
                        AdLogger.instance.debug("load failed: " + error);
                        // The error is logged before it is defaulted, so the debug line can read
                        // "load failed: null" while the callback receives "MBridge: no fill".
                        if (error == null) {
                            error = "MBridge: no fill";
                        }
                        callback.onAdLoadFailed(error);
                    }

                    @Override // com.mbridge.msdk.out.RewardVideoListener
                    public void onVideoLoadSuccess(MBridgeIds ids) {
                        AdLogger.instance.debug("Mbridge ad ready to show");
                        // Only the video-load event produces the shower; onLoadSuccess above just
                        // logs.
                        callback.onAdLoaded(new AdShower() {

                            @Override // com.adivery.sdk.AdShower
                            public void show(Supplier supplier) {
                                handler.show();
                                // The supplier is stored after handler.show() has been called, and
                                // isReady below always reports true.
                                supplierRef.element = supplier;
                            }

                            @Override // com.adivery.sdk.AdShower
                            public boolean isReady() {
                                return true;
                            }
                        });
                    }
                });
                handler.load();
            }
        };
    }

    @Override  // com.adivery.sdk.NetworkAdapter
    public void initialize() {
        try {
            try {
                // The same config step as in the loader factories runs again here, inside the
                // outer try.
                SdkFlags.localMode = getConfig().getString("local").equals("true");
            } catch (Throwable unused) {
            }
            String mediationUrl = getConfig().optString("mediation_url");
            Intrinsics.checkNotNull(mediationUrl);
            if (mediationUrl.length() > 0) {
                MediationConfig.url = mediationUrl;
            }
            // getString throws when app_id or app_key is absent, and the outer catch rethrows that
            // exception.
            String appId = getConfig().getString("app_id");
            String appKey = getConfig().getString("app_key");
            // The SDK instance and its configuration map are obtained on the calling thread; only
            // the init call is posted to the UI thread.
            final MBridgeSDKImpl mbridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
            final Map configurationMap = mbridgeSDK.getMBConfigurationMap(appId, appKey);
            Intrinsics.checkNotNullExpressionValue(configurationMap, "getMBConfigurationMap(...)");
            Dispatcher.runOnUiThread(() -> initSdk(mbridgeSDK, configurationMap, this));
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves initialize unchanged in type even though the
            // method declares no exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast checks nothing, so the original throwable propagates as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
