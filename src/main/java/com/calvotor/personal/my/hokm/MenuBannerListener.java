/*
 * Banner listener for the menu, whose load and error callbacks do nothing.
 */
package com.calvotor.personal.my.hokm;

import com.adivery.sdk.AdiveryAdListener;

public final class MenuBannerListener extends AdiveryAdListener {

    MenuBannerListener() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onError(String reason) {
    }
}
