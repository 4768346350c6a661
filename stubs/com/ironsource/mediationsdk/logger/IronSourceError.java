package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK's error of a failed load or show.
 */
public class IronSourceError {
    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
