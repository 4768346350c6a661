/*
 * Registers IronSource as a mediated network for rewarded video and interstitials. The initialized
 * flag is shared by both paths. initialize starts the SDK only when an Activity is available and
 * sets the flag from the SDK's completion callback, while the interstitial loader may start the
 * SDK itself from an Activity context and set the flag at once. The rewarded loader refuses to
 * load until the flag is set. initialize and createLoader also write the "local" flag and any
 * non-empty "mediation_url" into static config fields.
 */
package com.adivery.sdk.networks.ironsource;

import android.app.Activity;
import android.content.Context;

import com.adivery.sdk.AdLogger;
import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.InterstitialCallback;
import com.adivery.sdk.InterstitialLoader;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.SupplyFuture;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceLogger;

import config.IronSourceConfig;
import config.MediationConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ISNetwork extends NetworkAdapter {
    /**
     * Stays false until the SDK reports initialization or the interstitial loader starts the SDK;
     * IronSourceRewardedLoader reads it before each load.
     */
    public boolean initialized;

    public ISNetwork() {
        super("IRONSOURCE", "com.ironsource.mediationsdk.IronSource");
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void initialize() {
        try {
            String appKey = getParams().getString("app_key");
            // getBoolean throws JSONException if "local" is missing or cannot be read as a
            // boolean, which aborts initialization.
            IronSourceConfig.isLocal = getParams().getBoolean("local");
            if (getParams().optString("mediation_url").length() > 0) {
                MediationConfig.url = getParams().optString("mediation_url");
            }
            // Without a current Activity the SDK is not started and initialized stays false, so
            // rewarded loads fail until the interstitial path initializes it.
            if (getAdivery().getActivityHolder().getActivity() != null) {
                AdLogger.INSTANCE.debug("IS appKey: " + appKey);
                // The flag is set only when the SDK calls back, so loads issued before then still
                // see false.
                IronSource.init(getAdivery().getActivityHolder().getActivity(), appKey, () -> markInitialized(this));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public AdLoader createLoader() {
        try {
            if (getParams().optString("mediation_url").length() > 0) {
                MediationConfig.url = getParams().optString("mediation_url");
            }
            // This runs on each loader creation, so a missing or unreadable "local" makes
            // createLoader throw.
            IronSourceConfig.isLocal = getParams().getBoolean("local");
            return new IronSourceRewardedLoader(this);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public InterstitialLoader createInterstitialLoader() {
        return new InterstitialLoader() {
            public void load(Context context, JSONObject params, InterstitialCallback callback, Long timeout) {
                try {
                    Intrinsics.checkNotNullParameter(context, "context");
                    Intrinsics.checkNotNullParameter(params, "params");
                    Intrinsics.checkNotNullParameter(callback, "callback");
                    // A non-Activity context skips initialization, and the load goes ahead in
                    // whatever state the SDK is in.
                    if (!ISNetwork.this.isInitialized() && (context instanceof Activity)) {
                        String appKey = ISNetwork.this.getParams().getString("app_key");
                        IronSource.init((Activity) context, appKey);
                        // Here the flag is set as soon as init returns, without waiting for an SDK
                        // callback.
                        ISNetwork.this.setInitialized(true);
                    }
                    // setInterstitialListener is static, so each load replaces the previous load's
                    // listener.
                    IronSource.setInterstitialListener(new IronSourceInterstitialListener(callback, ISNetwork.this));
                    IronSource.loadInterstitial();
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void load(Context context, JSONObject params, AdiveryCallback callback, Long timeout) {
                load(context, params, (InterstitialCallback) callback, timeout);
            }
        };
    }

    @Override
    public String getAdUnitId(String placementId, AdRequestData.Network network) {
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(network, "network");
        // No separate ad unit id is read; the placement id itself is returned.
        return placementId;
    }

    public static final void markInitialized(ISNetwork network) {
        AdLogger.INSTANCE.info("IronSource initialized");
        network.setInitialized(true);
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        if (enabled) {
            // Passing false does nothing, so a log listener set earlier stays in place.
            IronSource.setLogListener(ISNetwork::logIronSourceEvent);
        }
    }

    public static final void logIronSourceEvent(IronSourceLogger.IronSourceTag tag, String message, int level) {
        // Every SDK log line goes to the Adivery logger at info level, whatever its IronSource
        // level.
        AdLogger.INSTANCE.info(tag + ": " + message + " - " + level);
    }

    @Override
    public SupplyFuture fetchAd(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Options options, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adivery, "adivery");
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(placementType, "placementType");
        // The supplier returns null, so the future completes without options.
        SupplyFuture future = SupplyFuture.supplyAsync(() -> emptyRewardedPlacement());
        Intrinsics.checkNotNullExpressionValue(future, "supplyAsync(...)");
        return future;
    }

    private static final AdRequestData.Options emptyRewardedPlacement() {
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
