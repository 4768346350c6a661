package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's ids of an ad (placement and unit), given with each event.
 */
public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
