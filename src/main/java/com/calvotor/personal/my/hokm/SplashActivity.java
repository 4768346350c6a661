/*
 * Shows the splash layout without an action bar for a fixed delay, then opens the menu and
 * finishes itself, so pressing back in the menu doesn't return here.
 */
package com.calvotor.personal.my.hokm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


public final class SplashActivity extends AppCompatActivity {
    /**
     * 3000 ms, so the splash stays about three seconds.
     */
    private final long delayMillis = 3000;
    /**
     * Bound to the main looper, so openMenu runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final void openMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The delayed open is posted on the main looper; closing the splash before it runs cancels it.
        handler.postDelayed(() -> openMenu(), delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
