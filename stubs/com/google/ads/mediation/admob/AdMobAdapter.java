// Stand-in for the Google Mobile Ads SDK, which cannot be had here (see README): no ad is ever served.
package com.google.ads.mediation.admob;

/** Names the network whose extras (npa) an AdRequest carries. */
public class AdMobAdapter {
}
