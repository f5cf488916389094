// Stand-in for the Google Mobile Ads SDK, which cannot be had here (see README): no ad is ever served.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** No fill, unless a test's own call to fillNextLoad() gives the next load an ad. */
public class InterstitialAd {
    private static boolean fillNextLoad;
    private static boolean failNextShow;
    private FullScreenContentCallback callback;

    /** Stand-in only: the next load gets an ad. */
    public static void fillNextLoad() {
        fillNextLoad = true;
    }

    /** Stand-in only: the next show fails, as when the app is not in front. */
    public static void failNextShow() {
        failNextShow = true;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Calls back before returning; the SDK answers later, on the main thread.
        if (fillNextLoad) {
            fillNextLoad = false;
            loadCallback.onAdLoaded(new InterstitialAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError("No fill."));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The ad reports itself shown, then dismissed. */
    public void show(Activity activity) {
        if (failNextShow) {
            failNextShow = false;
            callback.onAdFailedToShowFullScreenContent(new AdError("The ad could not be shown."));
        } else if (callback != null) {
            // Dismissed at once after shown; the SDK waits for the user to close it.
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
