package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK's logger, of which the adapter names the log tags.
 */
public final class IronSourceLogger {
    public enum IronSourceTag { API }
}
