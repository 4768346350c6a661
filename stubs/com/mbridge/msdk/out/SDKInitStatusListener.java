package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's listener told how initialisation ended.
 */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String error);
}
