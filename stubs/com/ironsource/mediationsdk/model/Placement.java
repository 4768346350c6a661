package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource SDK's placement, given with a rewarded video's click and reward.
 */
public class Placement {
}
