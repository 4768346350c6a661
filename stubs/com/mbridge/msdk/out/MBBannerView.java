package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the MBridge SDK's banner view: a load fills at once for a unit with an id, logging
 * the impression, and fails for an empty one; a click on the view reports it clicked and the app
 * left.
 */
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private String unitId;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            listener.onClick(ids);
            listener.onLeaveApp(ids);
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once in this stub; MBridge loads asynchronously.
     */
    public void load() {
        if (unitId.isEmpty()) {
            listener.onLoadFailed(ids, "no fill for an empty unit");
            return;
        }
        listener.onLoadSuccessed(ids);
        listener.onLogImpression(ids);
    }
}
