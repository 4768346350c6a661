package com.adivery.sdk.networks.mbridge;

import com.adivery.sdk.AdLogger;
import com.mbridge.msdk.out.SDKInitStatusListener;

/**
 * Logs how the MBridge SDK initialisation that MBridgeAdapter.initSdk starts has ended.
 */
public final class MBridgeInitListener implements SDKInitStatusListener {

    @Override
    public void onInitSuccess() {
        AdLogger.instance.info("MBridge initialized");
    }

    @Override
    public void onInitFail(String error) {
        // The failure is only logged; nothing here tries again.
        AdLogger.instance.error("MBridge init failed: " + error);
    }
}
