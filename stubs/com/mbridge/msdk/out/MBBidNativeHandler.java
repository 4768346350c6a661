package com.mbridge.msdk.out;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MBridge SDK's native handler for bidding, of which the adapter takes the native
 * properties of a unit.
 */
public class MBBidNativeHandler {

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }
}
