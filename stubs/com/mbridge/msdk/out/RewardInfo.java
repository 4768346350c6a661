package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's reward information given on close.
 */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
