package com.adivery.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's rewarded ad loader: loads with the network's params and reports
 * to the callback; it also keeps whether the ad shown has earned its reward.
 */
public abstract class AdLoader {
    private boolean rewarded;

    public void load(Context context, JSONObject params, AdiveryCallback callback, Long timeout) {
        load(context, params, (RewardedCallback) callback, timeout);
    }

    public abstract void load(Context context, JSONObject params, RewardedCallback callback, Long timeout);

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
