// Stand-in for the Google consent SDK (see README): the choice is kept on the device; the form is a plain dialog.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
