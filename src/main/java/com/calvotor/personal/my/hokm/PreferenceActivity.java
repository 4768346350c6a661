/*
 * Shows the settings screen: the settings fragment is placed into its container and a banner ad
 * loads.
 */
package com.calvotor.personal.my.hokm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.SettingsFragment;

import com.adivery.sdk.AdiveryBannerAdView;

public final class PreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preference);
        // replace, not add, so a recreated activity ends up with one settings fragment in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.preference_container, new SettingsFragment()).commit();
        AdiveryBannerAdView adiveryBannerAdView = findViewById(R.id.banner_preference);
        adiveryBannerAdView.setBannerAdListener(new PreferenceBannerListener());
        adiveryBannerAdView.loadAd();
    }
}
