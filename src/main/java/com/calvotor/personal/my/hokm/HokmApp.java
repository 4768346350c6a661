/*
 * Application class that loads AppConfig, sets up Adivery with interstitial, rewarded and app-open
 * placements and a global listener, and watches every activity's lifecycle to show app-open ads.
 * The first resume after launch shows the ad if one is loaded. Later resumes show it only when
 * more than four seconds have passed since the last pause of any activity. A resume that shows no
 * ad prepares a new app-open ad, except after a quick return.
 */
package com.calvotor.personal.my.hokm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import config.AppConfig;

public final class HokmApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Static instance of a companion holder that has no members.
     */
    public static final Companion instance = new Companion(null);

    /**
     * Wall-clock time of the most recent pause of any activity, including switches between this
     * app's own screens.
     */
    private long lastPausedAt;
    private boolean firstResumeHandled;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.INSTANCE.init(this);
        // Adivery is configured before any placement is prepared.
        Adivery.configure(this, "YOUR_ADIVERY_APP_ID");
        Adivery.prepareInterstitialAd(getApplicationContext(), "YOUR_INTERSTITIAL_PLACEMENT_ID");
        Adivery.prepareRewardedAd(getApplicationContext(), "YOUR_REWARDED_PLACEMENT_ID");

        Adivery.addGlobalListener(new HokmAdListener());


        // Registers itself, so every activity's create, resume and pause drive the app-open ad
        // logic below.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Every activity creation asks Adivery to prepare the app-open placement again.
        Adivery.prepareAppOpenAd(activity, "YOUR_APP_OPEN_PLACEMENT_ID");

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        long now = System.currentTimeMillis();

        if (!firstResumeHandled) {
            // Show ad on the very first resume
            firstResumeHandled = true;
            // A first resume with nothing loaded falls through to the prepare call at the end.
            if (Adivery.isLoaded("YOUR_APP_OPEN_PLACEMENT_ID")) {
                Adivery.showAppOpenAd(activity, "YOUR_APP_OPEN_PLACEMENT_ID");
                return;
            }
        } else {
            // Only show if user left the app for more than 4 seconds
            long elapsed = now - lastPausedAt;
            // If an activity paused at t and one resumes at t + 3000 ms, then 3000 <= 4000 and
            // nothing happens. At t + 5000 ms an ad is shown if loaded. A gap of exactly 4000 ms
            // also counts as a quick return.
            if (elapsed <= TimeUnit.SECONDS.toMillis(4)) {
                // Returned quickly; do not show ad and do not reload
                return;
            }
            if (Adivery.isLoaded("YOUR_APP_OPEN_PLACEMENT_ID")) {
                Adivery.showAppOpenAd(activity, "YOUR_APP_OPEN_PLACEMENT_ID");
                return;
            }
        }

        // Preload for next time
        Adivery.prepareAppOpenAd(activity, "YOUR_APP_OPEN_PLACEMENT_ID");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        lastPausedAt = System.currentTimeMillis();

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

    }

    /**
     * Global listener whose load callbacks only check their argument, so a finished load triggers
     * no further action.
     */
    public static final class HokmAdListener extends AdiveryListener {

        HokmAdListener() {
        }


        @Override
        public void onInterstitialAdLoaded(String placementId) {
            Intrinsics.checkNotNullParameter(placementId, "placementId");

        }

        @Override
        public void onRewardedAdLoaded(String placementId) {
            Intrinsics.checkNotNullParameter(placementId, "placementId");

        }

        @Override
        public void onAppOpenAdLoaded(String placementId) {
            Intrinsics.checkNotNullParameter(placementId, "placementId");

        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
