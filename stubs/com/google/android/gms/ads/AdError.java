// Stand-in for the Google Mobile Ads SDK, which cannot be had here (see README): no ad is ever served.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's error code.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
