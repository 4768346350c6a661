package com.startapp.sdk.adsbase;

/**
 * Stand-in for the StartApp SDK's ad, which tells why it failed.
 */
public class Ad {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
