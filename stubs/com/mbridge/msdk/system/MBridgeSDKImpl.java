package com.mbridge.msdk.system;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MBridge SDK object: its configuration holds the app id and key, and init
 * succeeds when both are given and fails when one is empty.
 */
public class MBridgeSDKImpl {

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map configuration, Context context, SDKInitStatusListener listener) {
        if (configuration.get("appId").toString().isEmpty() || configuration.get("appKey").toString().isEmpty()) {
            listener.onInitFail("app id and app key are required");
        } else {
            listener.onInitSuccess();
        }
    }
}
