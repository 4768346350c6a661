package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK's listener of its log lines.
 */
public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
