/*
 * Banner listener for the support screen that overrides no callbacks.
 */
package com.calvotor.personal.my.hokm;

import com.adivery.sdk.AdiveryAdListener;

public final class SupportBannerListener extends AdiveryAdListener {

    SupportBannerListener() {
    }
}
