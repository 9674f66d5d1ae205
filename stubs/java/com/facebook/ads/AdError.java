// Stand-in for com.facebook.ads.AdError of the Audience Network SDK 4.x (the ad network can't be
// reached here). Plain: a code and a message.
package com.facebook.ads;

/**
 * Why an ad failed to load.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
