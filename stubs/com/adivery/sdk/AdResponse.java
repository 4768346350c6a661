package com.adivery.sdk;

/**
 * Stand-in for the Adivery SDK's server response; its Network and Placement are those of
 * AdRequestData.
 */
public class AdResponse extends AdRequestData {
}
