package com.mbridge.msdk.out;

import android.content.Context;

/**
 * Stand-in for the MBridge SDK's rewarded video of one unit: a load fills at once for a unit with
 * an id and fails for an empty one; a show of the loaded video reports it shown, complete, its end
 * card and closed with a full view, a show with nothing loaded fails.
 */
public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once in this stub; MBridge loads asynchronously.
     */
    public void load() {
        if (unitId.isEmpty()) {
            listener.onVideoLoadFail(ids, "no fill for an empty unit");
            return;
        }
        loaded = true;
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    public void show() {
        if (!loaded) {
            listener.onShowFail(ids, "no video loaded");
            return;
        }
        loaded = false;
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onEndcardShow(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
