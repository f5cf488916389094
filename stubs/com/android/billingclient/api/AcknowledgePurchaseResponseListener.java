// Stand-in for the Google Play Billing Library (see README): nothing is ever paid here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
