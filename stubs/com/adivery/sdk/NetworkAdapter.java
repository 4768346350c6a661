package com.adivery.sdk;

import android.content.Context;

import callbacks.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's base of a mediation adapter. The SDK sets an adapter up with
 * itself and the network's params, registers the placements the network serves, calls
 * initialize() and then takes each loader the adapter offers. The adapters give their hooks
 * different names: each default below passes on to the next name, so the SDK's one call
 * (getRewardedLoader, getInterstitialLoader, getBannerLoader, getNativeLoader, getAdUnitId) reaches
 * whichever name an adapter overrides, and a kind of ad no adapter hook serves gives null.
 */
public abstract class NetworkAdapter {
    private final String name;
    private final Map<String, AdPlacement> placements = new HashMap<>();
    private AdiverySdk adivery;
    private JSONObject params;

    /**
     * sdkClassName names the network SDK's main class, by which the SDK tells whether the network
     * is in the app; the stand-in networks always are.
     */
    public NetworkAdapter(String name, String sdkClassName) {
        this.name = name;
    }

    public void setUp(AdiverySdk adivery, JSONObject params) {
        this.adivery = adivery;
        this.params = params;
    }

    /**
     * Registers a placement under the id the network knows it by.
     */
    public void addPlacement(String networkId, AdPlacement placement) {
        placements.put(networkId, placement);
    }

    public AdPlacement getPlacement(String networkId) {
        return placements.get(networkId);
    }

    public String getName() {
        return name;
    }

    public String getNetworkName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public JSONObject getConfig() {
        return params;
    }

    public AdiverySdk getAdivery() {
        return adivery;
    }

    public AdiverySdk getSdk() {
        return adivery;
    }

    public AdiverySdk getSdkHolder() {
        return adivery;
    }

    public Context getContext() {
        return adivery.getContext();
    }

    public boolean hasConsent() {
        return adivery.hasConsent();
    }

    public abstract void initialize();

    public void setTestMode(boolean testMode) {
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void applySetting(boolean value) {
    }

    public AdLoader getRewardedLoader() {
        return createRewardedLoader();
    }

    public AdLoader createRewardedLoader() {
        return createRewardedAd();
    }

    public AdLoader createRewardedAd() {
        return createLoader();
    }

    public AdLoader createLoader() {
        return null;
    }

    public InterstitialLoader getInterstitialLoader() {
        return createInterstitialLoader();
    }

    public InterstitialLoader createInterstitialLoader() {
        return createInterstitialAd();
    }

    public InterstitialLoader createInterstitialAd() {
        return null;
    }

    public BannerLoader getBannerLoader(BannerSize bannerSize, ResultCallback onAdLoadedOrFailed) {
        return createBannerLoader(bannerSize, onAdLoadedOrFailed);
    }

    public BannerLoader createBannerLoader(BannerSize bannerSize, ResultCallback onAdLoadedOrFailed) {
        return null;
    }

    public NativeLoader getNativeLoader(ResultCallback onAdLoadedOrFailed) {
        return createNativeLoader(onAdLoadedOrFailed);
    }

    public NativeLoader createNativeLoader(ResultCallback onAdLoadedOrFailed) {
        return null;
    }

    /**
     * The network's own id for an Adivery placement; by default the placement id itself.
     */
    public String getAdUnitId(String placementId, AdRequestData.Network network) throws JSONException {
        return getPlacementId(placementId, network);
    }

    public String getPlacementId(String placementId, AdRequestData.Network network) throws JSONException {
        return placementKey(placementId, network);
    }

    public String placementKey(String placementId, AdResponse.Network network) throws JSONException {
        return getUnitId(placementId, network);
    }

    public String getUnitId(String placementId, AdRequestData.NetworkData network) throws JSONException {
        return placementId;
    }

    /**
     * The network's bid data for a placement, under the name and type each adapter gives it; null
     * where a network has none.
     */
    public SupplyFuture fetchAd(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Options options, int index) {
        return null;
    }

    public SupplyFuture fetchSupply(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Placement placement, int index) {
        return null;
    }

    public SupplyFuture<AdResponse.Placement> prefetch(Context context, AdiverySdk adivery, String placementId, String placementType, AdResponse.Placement placement, int index) {
        return null;
    }

    public SupplyFuture<AdRequestData.Request> prepareRequest(Context context, AdiverySdk adivery, String placementId, String placementType, AdRequestData.Request request, int index) {
        return null;
    }
}
