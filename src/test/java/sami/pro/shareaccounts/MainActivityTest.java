/*
 * Robolectric tests for MainActivity and the app-wide request queue. A new device shows the
 * catalog and the consent form. The consent choice decides whether the banner request carries the
 * non-personalised extra and is kept for later starts, and closing the form without a choice still
 * moves on. The tests also cover the interstitial shown before opening an app's accounts, the add
 * button's login check, the share, rate and privacy menu items, and the Volley queue built once on
 * Application with its own trust on older Android.
 */
package sami.pro.shareaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void chooseConsent(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        StandIn.idle();
    }

    private static String started(MainActivity activity) {
        // Each call takes the next entry from the shadow's queue of started activities, so calls
        // must follow the order in which activities were started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsCatalogAndAsksConsent() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_app);
        // The catalog lists 19 apps, and row 0 takes the first entry of rows_color as its
        // background.
        assertEquals(19, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("سناب شات", ((TextView) first.findViewById(R.id.nameapp)).getText().toString());
        ImageView icon = first.findViewById(R.id.imageapp);
        assertEquals(R.drawable.ic_app_snapchat, shadowOf(icon.getDrawable()).getCreatedFromResId());
        int rowColor = activity.getResources().getIntArray(R.array.rows_color)[0];
        assertEquals(rowColor, ((ColorDrawable) first.findViewById(R.id.layout_row_app).getBackground()).getColor());
        // The action bar's title flag is cleared.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // consent is UNKNOWN on a new device: the form shows and the loading layout stays
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // The positive button stores PERSONALIZED; then the loading layout hides, the login screen
        // opens because there is no login or skip yet, and the ad request carries no AdMob extras
        // bundle.
        chooseConsent(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertNull(activity.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // the banner is as wide as the screen, in dp
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width is pixels divided by density, cut to an int: for example 1080 px at density
        // 3.0 gives 360.
        assertEquals((int) (metrics.widthPixels / metrics.density), activity.adView.getAdSize().getWidth());
    }

    @Test
    public void nonPersonalisedChoiceAsksForNpaAndIsKept() {
        MainActivity activity = start();
        // The negative button's choice adds an AdMob extras bundle whose npa value is "1".
        chooseConsent(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", activity.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(LoginActivity.class.getName(), started(activity));

        // the next start finds the choice: no form, same requests; who skipped login stays here
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("IsSkipLogin", true).apply();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        MainActivity again = start();
        // An unchanged dialog count shows that the stored choice skips the consent form.
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("1", again.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.GONE, again.loadingLayout.getVisibility());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void closingTheConsentFormWithoutAChoiceGoesOn() {
        MainActivity activity = start();
        // Cancelling leaves the banner without any ad request, yet the loading layout still hides
        // and the login screen still opens.
        ShadowAlertDialog.getLatestDialog().cancel();
        StandIn.idle();
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertNull(activity.adView.getAdRequest());
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheAccounts() {
        // Makes the next interstitial load succeed, so the first catalog tap shows it before
        // starting BrowserAccount.
        InterstitialAd.fillNextLoad();
        MainActivity activity = start();
        chooseConsent(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        shadowOf(activity).getNextStartedActivity(); // the login screen
        RecyclerView list = activity.findViewById(R.id.recycler_app);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserAccount.class.getName(), browser.getComponent().getClassName());
        // The tapped row's position is passed as the appIndex extra.
        assertEquals(2, browser.getIntExtra("appIndex", -1));
        // shown once: the next tap opens the accounts directly
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("appIndex", -1));

        // one that fails to show opens the accounts at once
        InterstitialAd.fillNextLoad();
        MainActivity again = start();
        shadowOf(again).getNextStartedActivity(); // the login screen
        // Idling after the login screen lets the new interstitial finish loading before the
        // failure is set up.
        StandIn.idle();
        InterstitialAd.failNextShow();
        ((RecyclerView) again.findViewById(R.id.recycler_app)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // When showing fails, the accounts open straight away for the tapped position.
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("appIndex", -1));
    }

    @Test
    public void addButtonNeedsALoginWithAUserId() {
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        // Login is required until both IsLogin and userId are stored; either one alone still opens
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("IsLogin", true).apply();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("userId", "u1").apply();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(NewAccount.class.getName(), started(activity));
    }

    @Test
    public void menuSharesRatesAndOpensThePrivacyPolicy() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action is a chooser that wraps an ACTION_SEND whose text is share_text, two
        // spaces, then the store listing link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text) + "  https://play.google.com/store/apps/details?id=sami.pro.shareaccounts",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // no store app takes market://: the web page of the listing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=sami.pro.shareaccounts")), browser);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("http://play.google.com/store/apps/details?id=sami.pro.shareaccounts",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With checking off, the market intent is taken as started and no fallback happens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=sami.pro.shareaccounts", shadowOf(activity).getNextStartedActivity().getDataString());

        // The privacy item opens the policy page with ACTION_VIEW.
        shadowOf(activity).clickMenuItem(R.id.action_privecy);
        assertEquals("https://www.policyhost.example/privacy/privacy-policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRequestQueueIsBuiltOnceAndOnOldAndroidWithOwnTrust() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        // requestQueue stays null until the first getRequestQueue call, which builds it; later
        // calls return the same instance.
        assertNull(app.requestQueue);
        assertSame(app.getRequestQueue(), app.getRequestQueue());
        X509TrustManager trust = (X509TrustManager) TrustManagerHelper.getTrustManagerFactory().getTrustManagers()[0];
        assertTrue(trust.getAcceptedIssuers().length > 0);
        // Forcing SDK_INT to 25 makes createRequestQueue take the older-Android branch, whose HTTP
        // stack must carry its own SSL socket factory; the fields are read through reflection
        // because Volley keeps them private.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Object network = ReflectionHelpers.getField(app.createRequestQueue(app), "mNetwork");
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(network, "mBaseHttpStack"), "mSslSocketFactory"));
    }
}
