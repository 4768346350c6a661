package com.adivery.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Adivery SDK object that the adapters read: the app's context, the activity in
 * front (none when the SDK was set up without one) and the user's consent.
 */
public class AdiverySdk {
    private final Context context;
    private final ActivityHolder activityHolder;
    private final boolean consent;

    public AdiverySdk(Context context, Activity activity, boolean consent) {
        this.context = context;
        this.activityHolder = new ActivityHolder(activity);
        this.consent = consent;
    }

    public Context getContext() {
        return context;
    }

    public ActivityHolder getActivityHolder() {
        return activityHolder;
    }

    public boolean hasConsent() {
        return consent;
    }

    /**
     * The activity in front, for networks that need one.
     */
    public static final class ActivityHolder {
        private final Activity activity;

        ActivityHolder(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public Activity getCurrentActivity() {
            return activity;
        }
    }
}
