/*
 * Registers Chartboost as a mediated network. initialize starts the SDK from the adapter's JSON
 * params, and createLoader hands out a ChartboostLoader for rewarded video. Both methods copy the
 * "local" flag and any non-empty "mediation_url" into the static ChartboostConfig and
 * MediationConfig fields, so whichever runs first sets that shared state. fetchAd makes no request
 * and returns a future that completes with null.
 */
package com.adivery.sdk.networks.charboost;

import android.content.Context;

import com.adivery.sdk.AdLogger;
import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdRequestData;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.SupplyFuture;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import config.ChartboostConfig;
import config.MediationConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class ChartboostAdapter extends NetworkAdapter {

    public ChartboostAdapter() {
        super("CHARTBOOST", "com.chartboost.sdk.Chartboost");
    }

    @Override
    public void initialize() {
        try {
            AdLogger.INSTANCE.debug("chartoost initialize called");
            // Behavioral data-use consent is set only when consent is held; otherwise this method
            // leaves the SDK's consent setting alone.
            if (hasConsent()) {
                Chartboost.setPIDataUseConsent(getAdivery().getContext(), Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
            }
            // A missing "local" key, or any error reading it, is swallowed and leaves
            // ChartboostConfig.isLocal unchanged; only the exact string "true" makes it true.
            try {
                ChartboostConfig.isLocal = getParams().getString("local").equals("true");
            } catch (Throwable th) {
            }
            // optString yields an empty string for a missing key, so an absent or empty
            // "mediation_url" keeps the current MediationConfig.url.
            if (getParams().optString("mediation_url").length() > 0) {
                MediationConfig.url = getParams().optString("mediation_url");
            }
            // getString throws JSONException if "app_id" or "signature_id" is absent, and the
            // catch below rethrows it unchecked, so the SDK is not started.
            Chartboost.startWithAppId(getAdivery().getContext(), getParams().getString("app_id"), getParams().getString("signature_id"));
            Chartboost.setShouldPrefetchVideoContent(true);
            Chartboost.setAutoCacheAds(true);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public AdLoader createLoader() {
        try {
            ChartboostConfig.isLocal = getParams().getString("local").equals("true");
        } catch (Throwable th) {
        }
        if (getParams().optString("mediation_url").length() > 0) {
            MediationConfig.url = getParams().optString("mediation_url");
        }
        return new ChartboostLoader(this);
    }

    @Override
    public String getAdUnitId(String placementId, AdRequestData.Network network) throws JSONException {
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(network, "network");
        // The id comes from the network's own params, not from placementId, and a missing
        // "ad_unit_id" throws JSONException to the caller.
        String adUnitId = network.getParams().getString("ad_unit_id");
        Intrinsics.checkNotNullExpressionValue(adUnitId, "getString(...)");
        return adUnitId;
    }

    @Override
    public SupplyFuture fetchAd(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Options options, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adivery, "adivery");
        Intrinsics.checkNotNullParameter(placementId, "placementId");
        Intrinsics.checkNotNullParameter(placementType, "placementType");
        // The supplier returns null, so the future completes with no options.
        SupplyFuture future = SupplyFuture.supplyAsync(ChartboostAdapter::emptyPlacement);
        Intrinsics.checkNotNullExpressionValue(future, "supplyAsync(...)");
        return future;
    }

    public static final AdRequestData.Options emptyPlacement() {
        return null;
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
