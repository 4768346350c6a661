/*
 * Runs the main menu: each button opens another screen, shows a rewarded ad, or leaves the app,
 * and a banner ad loads. onCreate binds the buttons before wiring them, then asks the ad library
 * to load the interstitial, rewarded and app-open placements so they can be ready by the first
 * tap. Starting the game and exiting may show a full-screen ad first. The two pending flags record
 * which action is waiting, and one global listener runs it when the matching ad closes.
 */
package com.calvotor.personal.my.hokm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryBannerAdView;
import com.adivery.sdk.AdiveryListener;
import com.calvotor.personal.my.hokm.bt.BluetoothActivity;

public final class MenuActivity extends AppCompatActivity {
    private Button btnStartGame;
    private Button btnAbout;
    private Button btnExit;
    private Button btnSettings;
    private Button btnBluetooth;
    private Button btnRewardSupport;
    /**
     * These placement IDs go to every load, show and isLoaded call; the close callbacks below
     * never compare against them.
     */
    private static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String REWARDED_AD_ID = "YOUR_REWARDED_PLACEMENT_ID";
    private static final String APP_OPEN_AD_ID = "YOUR_APP_OPEN_PLACEMENT_ID";
    // Set while the app-open ad is shown; the game starts once it closes
    private boolean startGamePending;
    // Set while the exit interstitial is shown; the app closes once it closes
    private boolean exitPending;
    // Added on create and removed on destroy, so no closed menu is left listening
    private AdiveryListener adListener;

    /**
     * Fills the button fields, so it must run before setClickListeners and the setText call in
     * onCreate, which would otherwise dereference null.
     */
    private final void bindViews() {
        this.btnStartGame = findViewById(R.id.btn_start_game);
        this.btnAbout = findViewById(R.id.btn_about);
        this.btnExit = findViewById(R.id.btn_exit);
        this.btnSettings = findViewById(R.id.btn_settings);
        this.btnBluetooth = findViewById(R.id.btn_bluetooth);
        this.btnRewardSupport = findViewById(R.id.btn_reward_support);
    }

    /**
     * The flag is set before showing so that onInterstitialAdClosed knows to finish. With no
     * loaded ad, finishAffinity closes this activity and the ones below it in the task at once.
     */
    private final void showExitAd() {
        this.exitPending = true;
        if (Adivery.isLoaded(INTERSTITIAL_AD_ID)) {
            Adivery.showAd(INTERSTITIAL_AD_ID);
        } else {
            finishAffinity();
        }
    }

    private final void setClickListeners() {
        this.btnStartGame.setOnClickListener(view -> {
            this.startGameWithAd();
        });
        this.btnAbout.setOnClickListener(view -> {
            Intent intent = new Intent(this, SupportActivity.class);
            this.startActivity(intent);
        });
        this.btnExit.setOnClickListener(view -> {
            this.showExitAd();
        });
        this.btnSettings.setOnClickListener(view -> {
            Intent intent = new Intent(this, PreferenceActivity.class);
            this.startActivity(intent);
        });
        this.btnBluetooth.setOnClickListener(view -> {
            Intent intent = new Intent(this, BluetoothActivity.class);
            this.startActivity(intent);
        });
        this.btnRewardSupport.setOnClickListener(view -> {
            // If the rewarded ad isn't ready, the user sees a short toast and a new load starts
            // for the next tap.
            if (Adivery.isLoaded(REWARDED_AD_ID)) {
                Adivery.showAd(REWARDED_AD_ID);
                return;
            }
            Toast.makeText(this, this.getString(R.string.reward_ad_not_ready), Toast.LENGTH_SHORT).show();
            Adivery.prepareRewardedAd(this.getApplicationContext(), REWARDED_AD_ID);
        });
    }

    /**
     * The menu is not finished, so leaving the game returns here.
     */
    private final void openGame() {
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    /**
     * With a loaded app-open ad, the game opens later from onAppOpenAdClosed. Otherwise a new ad
     * is requested for the next tap and the game opens now, so the user never waits for a load.
     */
    private final void startGameWithAd() {
        if (Adivery.isLoaded(APP_OPEN_AD_ID)) {
            this.startGamePending = true;
            Adivery.showAppOpenAd(this, APP_OPEN_AD_ID);
            return;
        }
        Adivery.prepareAppOpenAd(this, APP_OPEN_AD_ID);
        openGame();
    }

    /**
     * Back takes the Exit button's path instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        showExitAd();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        bindViews();
        this.btnRewardSupport.setText(R.string.reward_support);
        setClickListeners();
        AdiveryBannerAdView adiveryBannerAdView = findViewById(R.id.banner_menu);
        adiveryBannerAdView.setBannerAdListener(new MenuBannerListener());
        adiveryBannerAdView.loadAd();
        // Interstitial and rewarded loads use the application context, while the app-open load
        // uses this activity.
        Adivery.prepareInterstitialAd(getApplicationContext(), INTERSTITIAL_AD_ID);
        Adivery.prepareRewardedAd(getApplicationContext(), REWARDED_AD_ID);
        Adivery.prepareAppOpenAd(this, APP_OPEN_AD_ID);
        adListener = new AdiveryListener() {

            @Override
            public void onAppOpenAdClosed(String placementId) {
                // Clearing the flag first means a second close callback, or a close while no start
                // is pending, doesn't open the game again.
                if (MenuActivity.this.startGamePending) {
                    MenuActivity.this.startGamePending = false;
                    MenuActivity.this.openGame();
                }
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                if (MenuActivity.this.exitPending) {
                    MenuActivity.this.exitPending = false;
                    MenuActivity.this.finishAffinity();
                }
            }
        };
        Adivery.addGlobalListener(adListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Adivery.removeGlobalListener(adListener);
    }
}
