package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's load errors.
 */
public final class CBError {
    public enum CBImpressionError { NO_AD_FOUND }
}
