package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the MBridge SDK's interstitial of one unit: a load fills at once for a unit with an
 * id and fails for an empty one; a show of the loaded ad reports it shown, its video complete, its
 * end card and closed, a show with nothing loaded fails.
 */
public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private final String unitId;
    private NewInterstitialListener listener;
    private boolean loaded;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once in this stub; MBridge loads asynchronously.
     */
    public void load() {
        if (unitId.isEmpty()) {
            listener.onResourceLoadFail(ids, "no fill for an empty unit");
            return;
        }
        loaded = true;
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    public void show() {
        if (!loaded) {
            listener.onShowFail(ids, "no ad loaded");
            return;
        }
        loaded = false;
        RewardInfo rewardInfo = new RewardInfo(true);
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onEndcardShow(ids);
        listener.onAdCloseWithNIReward(ids, rewardInfo);
        listener.onAdClose(ids, rewardInfo);
    }
}
