package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

/**
 * Stand-in for the StartApp SDK's full-screen ad: a load fills at once once the SDK has an app id
 * and fails before; a show of the loaded ad reports it displayed, a rewarded video completed, and
 * hidden, a show with nothing loaded reports it not displayed.
 */
public class StartAppAd extends Ad {
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public enum AdMode { FULLPAGE, REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    /**
     * preferences are not read by the stand-in.
     */
    public void loadAd(AdMode adMode, Object preferences, AdEventListener listener) {
        mode = adMode;
        if (!StartAppSDK.isInitialized()) {
            errorMessage = "StartApp SDK is not initialized";
            listener.onFailedToReceiveAd(this);
            return;
        }
        ready = true;
        listener.onReceiveAd(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Display, video completion and hiding are all reported at once within this call, whereas the
     * real SDK reports them as the user watches and closes the ad.
     */
    public void showAd(AdDisplayListener listener) {
        if (!ready) {
            errorMessage = "no ad loaded";
            listener.adNotDisplayed(this);
            return;
        }
        ready = false;
        listener.adDisplayed(this);
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        listener.adHidden(this);
    }
}
