package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's campaign, one loaded native ad.
 */
public class Campaign {
}
