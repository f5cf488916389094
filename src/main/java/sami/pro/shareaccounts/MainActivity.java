/*
 * Shows a list of apps from a catalog, with a banner ad and an interstitial ad, behind a loading
 * layer that stays up until the ad consent check is settled. onCreate builds the views and the
 * banner view, then asks for the user's consent status. That status picks personalized or
 * non-personalized ad requests, or shows a consent form whose choice does the same. The
 * interstitial load callback, and the no-ad paths, call proceedAfterAds, which hides the loading
 * layer and may open the login screen. Tapping an app saves its index in selectedAppIndex, then
 * opens the browser screen either directly or after the interstitial is dismissed.
 */
package sami.pro.shareaccounts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.MalformedURLException;
import java.net.URL;

import sami.pro.shareaccounts.adapter.AppAdapter;
import sami.pro.shareaccounts.catalog.AppCatalog;

public class MainActivity extends AppCompatActivity {


    /**
     * Log tag for interstitial load failures and action bar setup errors.
     */
    static String TAG = "MainActivity";

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AppAdapter adapter;
    FrameLayout adViewContainer;
    LinearLayout loadingLayout;
    AdView adView;
    private ConsentInformation consentInformation;
    private InterstitialAd interstitialAd;
    private ConsentForm consentForm;
    /**
     * Publisher ids sent with each consent info request in updateConsentStatus.
     */
    private final String[] publisherIds = {"pub-0000000000000000"};
    private final boolean adsEnabled = true;
    /**
     * Kept as a field because the interstitial dismiss callback opens the browser screen later and
     * reads it then.
     */
    int selectedAppIndex;

    /**
     * The adapter calls onAppSelected with the tapped position, so AppCatalog.loadApps must run
     * first, as onCreate does.
     */
    private void setupAppList() {
        adapter = new AppAdapter(this::onAppSelected);
        adapter.addApps(AppCatalog.getApps());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411.43, truncated to 411 dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loading is asynchronous; the form is kept in a field so onConsentFormLoaded can show it, and
     * its closed callback decides which ad requests are made.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.policyhost.example/privacy/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form closed with the user's choice; closed without one, no ad is
                        // requested and the screen goes on.
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            loadInterstitialAd(false);
                            loadBannerAd(false);
                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            loadInterstitialAd(true);
                            loadBannerAd(true);
                        } else {
                            proceedAfterAds();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        loadInterstitialAd(false);
                        // A form error makes the same requests as a personalized choice, so the
                        // interstitial callback still clears the loading layer.
                        loadBannerAd(false);
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // Form is ready; display it.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Defaults to false, so until "IsSkipLogin" is stored as true, a user who is not logged in is
     * sent to login by proceedAfterAds.
     */
    private boolean isLoginSkipped() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsSkipLogin", false);
    }

    /**
     * The index is stored before the ad is shown because the ad's dismiss or fail-to-show callback
     * opens the browser screen with it.
     */
    private void onAppSelected(int index) {
        selectedAppIndex = index;
        if (interstitialAd != null && adsEnabled) {
            interstitialAd.show(this);
        }
        else
        {
            openBrowserAccount();
        }
    }

    /**
     * Opening NewAccount needs both a logged-in flag and a non-empty user id; failing either check
     * opens LoginActivity instead.
     */
    private void onAddAccountClicked(View view) {

        if (UserPrefs.isLoggedIn(this) && !UserPrefs.getUserId(this).isEmpty()) {

            Intent intent = new Intent(this, NewAccount.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * With npa true, an "npa" = "1" extra is attached for the AdMob adapter to ask for
     * non-personalized ads. The size is recomputed on each call from the current width, and adView
     * must already exist, which holds because only consent callbacks started at the end of
     * onCreate call this.
     */
    private void loadBannerAd(boolean npa) {
        AdRequest.Builder adRequestBuilder;
        if (npa) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adRequestBuilder = new AdRequest.Builder();
        }
        AdRequest adRequest = adRequestBuilder.build();

        if (adsEnabled) {
            AdSize adSize = computeAdSize();
            adView.setAdSize(adSize);
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    /**
     * Both load outcomes call proceedAfterAds, so this request is what takes down the loading
     * layer on the consent paths that load ads.
     */
    private void loadInterstitialAd(boolean npa) {

        AdRequest.Builder adRequestBuilder;
        if (npa) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adRequestBuilder = new AdRequest.Builder();
        }
        AdRequest adRequest = adRequestBuilder.build();
        if (adsEnabled) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            interstitialAd = null;
                            proceedAfterAds();
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The callback parameter shadows the field, so the field is set
                            // through MainActivity.this; onAppSelected shows the ad only while
                            // this field is non-null.
                            MainActivity.this.interstitialAd = interstitialAd;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    openBrowserAccount();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Cleared so the next tap opens the browser screen directly
                                    // instead of retrying this ad.
                                    MainActivity.this.interstitialAd = null;
                                    openBrowserAccount();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cleared once shown, so each loaded ad is shown at most once
                                    // and later taps go straight to the browser screen.
                                    MainActivity.this.interstitialAd = null;
                                }
                            });
                            proceedAfterAds();
                        }
                    });

        }
    }

    /**
     * The receiving activity gets the tapped position under the "appIndex" extra.
     */
    private void openBrowserAccount() {
        Intent intent = new Intent(MainActivity.this, BrowserAccount.class);
        intent.putExtra("appIndex", selectedAppIndex);

        startActivity(intent);
    }

    /**
     * Outside the EEA, or when consent is PERSONALIZED, personalized ads load. Inside the EEA,
     * UNKNOWN shows the consent form and NON_PERSONALIZED loads non-personalized ads.
     */
    private void updateConsentStatus() {
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.PERSONALIZED || !consentInformation.isRequestLocationInEeaOrUnknown()) {
                    loadInterstitialAd(false);
                    loadBannerAd(false);
                } else if (consentStatus == ConsentStatus.UNKNOWN) {
                    // No choice recorded yet: ask the user.
                    showConsentForm();
                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    loadInterstitialAd(true);
                    loadBannerAd(true);
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the request fails, users known to be outside the EEA still get personalized
                // ads; otherwise no ad is requested and the screen goes on.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    loadInterstitialAd(false);
                    loadBannerAd(false);
                } else {
                    proceedAfterAds();
                }
            }
        });
    }

    /**
     * The loading layer is hidden on both paths; when login is needed, LoginActivity opens on top
     * of the list.
     */
    private void proceedAfterAds() {

        if (!UserPrefs.isLoggedIn(this) && !isLoginSkipped()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recycler_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        adViewContainer = findViewById(R.id.ad_view_container);
        layoutManager = new LinearLayoutManager(this);
        loadingLayout = findViewById(R.id.loading_layout);
        // Covers the list until proceedAfterAds hides it.
        loadingLayout.setVisibility(View.VISIBLE);


        recyclerView.setLayoutManager(layoutManager);

        setSupportActionBar(toolbar);

        // Any exception while hiding the title is logged, not thrown, so setup continues.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        // The completion callback is empty, so ad requests made later do not wait for
        // initialization.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Built in code with its unit id from resources; its size is set later in loadBannerAd
        // because the adaptive size needs the screen width.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adViewContainer.addView(adView);
        consentInformation = ConsentInformation.getInstance(this);
        // Starts the consent, ads and loading-layer chain; the rest of setup runs while it is
        // pending.
        updateConsentStatus();
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onAddAccountClicked);

        // Fills the catalog that setupAppList reads through AppCatalog.getApps.
        AppCatalog.loadApps(this);
        setupAppList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent browserIntent;
        if (id == R.id.action_share) {
            // Shares the app's share text followed by its store link, through a chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String sAux = getResources().getString(R.string.share_text);
            sAux += "  https://play.google.com/store/apps/details?id=sami.pro.shareaccounts";
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sendIntent, "Share :"));
            return true;
        } else if (id == R.id.action_rate) {
            // Tries the market scheme first and falls back to the web store page when no activity
            // handles it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=sami.pro.shareaccounts")));
            } catch (android.content.ActivityNotFoundException anfe) {
                browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=sami.pro.shareaccounts"));
                startActivity(browserIntent);
            }

        } else if (id == R.id.action_privecy) {
            browserIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.policyhost.example/privacy/privacy-policy.html"));
            startActivity(browserIntent);
        }

        // Only the share branch returns true itself; rate and privacy fall through to the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }


}
