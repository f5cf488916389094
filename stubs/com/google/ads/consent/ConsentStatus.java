// Stand-in for the Google consent SDK (see README): the choice is kept on the device; the form is a plain dialog.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
