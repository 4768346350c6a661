package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MBridge SDK's native ad of one unit (named in its properties): a load fills at
 * once with one campaign and its frames for a unit with an id and fails for an empty one; views
 * registered for a campaign log its impression and report clicks on them.
 */
public class MBNativeHandler {
    private final String unitId;
    private NativeListener.NativeAdListener listener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = String.valueOf(properties.get("unit_id"));
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once in this stub; MBridge loads asynchronously.
     */
    public void load() {
        if (unitId.isEmpty()) {
            listener.onAdLoadError("no fill for an empty unit");
            return;
        }
        List<Campaign> campaigns = new ArrayList<>();
        campaigns.add(new Campaign());
        listener.onAdLoaded(campaigns, 0);
        listener.onAdFramesLoaded(campaigns);
    }

    public void registerView(View rootView, List clickableViews, Campaign campaign) {
        for (Object view : clickableViews) {
            ((View) view).setOnClickListener(clicked -> listener.onAdClick(campaign));
        }
        listener.onLoggingImpression(0);
    }
}
