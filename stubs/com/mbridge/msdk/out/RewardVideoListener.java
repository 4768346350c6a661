package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's listener of a rewarded video.
 */
public interface RewardVideoListener {
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

    void onAdShow(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);

    void onLoadSuccess(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String error);

    void onVideoAdClicked(MBridgeIds ids);

    void onVideoComplete(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String error);

    void onVideoLoadSuccess(MBridgeIds ids);
}
