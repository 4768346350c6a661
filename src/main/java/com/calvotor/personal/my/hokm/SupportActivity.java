/*
 * Runs the support screen: the rate, email and privacy buttons each hand off to another app or a
 * dialog, the back button closes the screen, and a banner ad loads. Each launch of another app
 * sits in a try block, so a device with no app for the request shows a toast instead of crashing.
 * Views must be bound before the click listeners are set.
 */
package com.calvotor.personal.my.hokm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


import com.adivery.sdk.AdiveryBannerAdView;

public final class SupportActivity extends AppCompatActivity {
    private Button btnRateUs;
    private Button btnSendEmail;
    private Button btnPrivacyPolicy;
    private Button btnBack;

    private final void bindViews() {
        this.btnRateUs = findViewById(R.id.btn_rate_us);
        this.btnSendEmail = findViewById(R.id.btn_send_email);
        this.btnPrivacyPolicy = findViewById(R.id.btn_privacy_policy);
        this.btnBack = findViewById(R.id.btn_back);
    }

    /**
     * Tries the store app's comment page first, limited to that app by setPackage. If that throws,
     * for example when the app is missing, it opens the store's web page in whatever handles the
     * link. Only if both fail does it show the rate error toast. The package name is appended to
     * both URIs.
     */
    private final void rateApp() {
        try {
            String packageName = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=" + packageName));
            intent.setPackage("ir.mservices.market");
            startActivity(intent);
        } catch (Exception e) {
            try {
                String packageName2 = getPackageName();
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://myket.ir/app/" + packageName2));
                startActivity(intent2);
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.rate_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private final void sendEmail() {
        try {
            // SENDTO with a bare mailto URI limits the choice to email apps. The recipient goes in
            // as a one-element array because EXTRA_EMAIL takes a String array.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    private final void setClickListeners() {
        this.btnRateUs.setOnClickListener(view -> {
            this.rateApp();
        });
        this.btnSendEmail.setOnClickListener(view -> {
            this.sendEmail();
        });
        this.btnPrivacyPolicy.setOnClickListener(view -> {
            this.showPrivacyDialog();
        });
        this.btnBack.setOnClickListener(view -> {
            this.finish();
        });
    }

    private final void showPrivacyDialog() {
        // The only button just dismisses, so the dialog changes no state.
        new AlertDialog.Builder(this).setTitle(getString(R.string.privacy_policy_title)).setMessage(getString(R.string.privacy_policy_message)).setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        }).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_support);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        bindViews();
        setClickListeners();
        AdiveryBannerAdView adiveryBannerAdView = findViewById(R.id.banner_support);
        adiveryBannerAdView.setBannerAdListener(new SupportBannerListener());
        adiveryBannerAdView.loadAd();
    }
}
