package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

/**
 * Stand-in for the MBridge SDK's factory of its one SDK object.
 */
public final class MBridgeSDKFactory {
    private static final MBridgeSDKImpl SDK = new MBridgeSDKImpl();

    public static MBridgeSDKImpl getMBridgeSDK() {
        return SDK;
    }
}
