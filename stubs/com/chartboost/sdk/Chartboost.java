package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: rewarded videos cached per location and reported to the one
 * delegate. Caching fills at once for a location with a name and fails for an empty one; a show
 * of a cached video reports display, completion, dismissal and close.
 */
public final class Chartboost {
    private static final Set<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate;

    public enum CBPIDataUseConsent { YES_BEHAVIORAL }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    /**
     * Does nothing in this stub; Chartboost starts its SDK with these.
     */
    public static void startWithAppId(Context context, String appId, String appSignature) {
    }

    public static void setShouldPrefetchVideoContent(boolean prefetch) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Answers at once in this stub; Chartboost caches asynchronously.
     */
    public static void cacheRewardedVideo(String location) {
        if (location.isEmpty()) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        cached.add(location);
        delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (!cached.remove(location)) {
            return;
        }
        delegate.didDisplayRewardedVideo(location);
        delegate.didCompleteRewardedVideo(location, 1);
        delegate.didDismissRewardedVideo(location);
        delegate.didCloseRewardedVideo(location);
    }
}
