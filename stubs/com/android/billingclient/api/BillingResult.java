// Stand-in for the Google Play Billing Library (see README): nothing is ever paid here.
package com.android.billingclient.api;

/**
 * Holds only a response code; the library's result also carries a debug message.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode;
    }
}
