package com.calvotor.personal.my.hokm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.Ids;
import app.Layouts;
import app.SettingsFragment;

import com.adivery.sdk.AdiveryBannerAdView;

/**
 * Hosts the settings fragment plus a banner.
 */
public final class PreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(Layouts.activity_preference);
        // The fragment is placed into preference_container on every create, including after
        // recreation.
        E().l().m(Ids.preference_container, new SettingsFragment()).g();
        AdiveryBannerAdView adiveryBannerAdView = (AdiveryBannerAdView) findViewById(Ids.banner_preference);
        adiveryBannerAdView.setBannerAdListener(new PreferenceBannerListener());
        adiveryBannerAdView.loadAd();
    }
}
