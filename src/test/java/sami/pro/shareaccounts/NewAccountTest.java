/*
 * Robolectric tests for NewAccount, the form that publishes an account either free or as VIP. Each
 * test first stores a logged-in user with userId and email, so the main screen's add button opens
 * the form, and then starts a fresh StandInServer. Helpers fill the form, press the free share
 * button to read the resulting toast, find a recorded request by path, and tell whether the
 * loading SpotsDialog is up. The tests cover the one-time agreement, each validation message in
 * turn, the free publish request, interstitials, refused or broken replies, and the VIP plan
 * dialog with its purchase verification.
 */
package sami.pro.shareaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sami.pro.shareaccounts.billing.ProductInfo;
import sami.pro.shareaccounts.billing.Sku;
import sami.pro.shareaccounts.pager.AppCardAdapter;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
    private StandInServer server;

    @Before
    public void logInAndStartServer() throws Exception {
        // Both IsLogin and userId are needed; without either, the add button opens LoginActivity
        // instead of the form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IsLogin", true).putString("userId", "u1").putString("userEmail", "user@example.com").apply();
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen's add button opens the form for a logged-in user. */
    private static NewAccount openForm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        return StandIn.next(main);
    }

    /**
     * Position 0 of each spinner is the unchosen state, as the validation test shows; the male
     * avatar and the first tag are clicked only when asked, and idling lets the spinner callbacks
     * run.
     */
    private static void fill(NewAccount form, String account, int country, boolean male, int app, boolean tag) {
        form.accountInput.setText(account);
        form.countrySpinner.setSelection(country);
        form.appSpinner.setSelection(app);
        if (male) form.maleAvatar.performClick();
        if (tag) form.tagGroup.getChildAt(0).performClick();
        StandIn.idle();
    }

    private static String shareFails(NewAccount form) {
        form.normalShareButton.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private Map<String, String> request(String path) {
        for (Map<String, String> request : server.requests) {
            // Returns the first request for the path, in arrival order, or null when none arrived;
            // tests use null to show that nothing was sent.
            if (request.get("path").equals(path)) return request;
        }
        return null;
    }

    private static boolean loadingShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs stay in the shown list after they are dismissed, so isShowing is checked as
            // well; only a SpotsDialog counts as the loading dialog.
            if (dialog.isShowing() && dialog instanceof dmax.dialog.SpotsDialog) return true;
        }
        return false;
    }

    @Test
    public void theAgreementShowsOnce() throws Exception {
        NewAccount form = openForm();
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The agreement appears on the first open; accepting it stores IsShowAgreement, and a
        // second open skips it.
        assertTrue(shadowOf(agreement).getMessage().toString().startsWith("إتفاقية الإستخدام"));
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(form).getBoolean("IsShowAgreement", false));
        openForm();
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(latest).getMessage().toString().startsWith("إتفاقية الإستخدام"));

        // cancelling it counts as read too
        PreferenceManager.getDefaultSharedPreferences(form).edit().remove("IsShowAgreement").apply();
        openForm();
        ShadowAlertDialog.getLatestDialog().cancel();
        StandIn.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(form).getBoolean("IsShowAgreement", false));
    }

    @Test
    public void theFormSetsGenderTagsAndVip() throws Exception {
        NewAccount form = openForm();
        // Picking one avatar sets the gender text and recolours both borders, so only the selected
        // avatar stands out.
        form.femaleAvatar.performClick();
        assertEquals("انثى", form.gender);
        assertEquals(0xFFFFC400, form.femaleAvatar.getBorderColor());
        assertEquals(0xFF88D4E8, form.maleAvatar.getBorderColor());
        form.maleAvatar.performClick();
        assertEquals("ذكر", form.gender);
        assertEquals(0xFFE9BCD7, form.femaleAvatar.getBorderColor());

        // Clicking a tag toggles it in selectedTags: added on the first click, removed on the
        // second.
        form.tagGroup.getChildAt(0).performClick();
        assertEquals("[صداقة]", form.selectedTags.toString());
        form.tagGroup.getChildAt(0).performClick();
        assertTrue(form.selectedTags.isEmpty());

        form.countrySpinner.setSelection(2);
        form.appSpinner.setSelection(3);
        StandIn.idle();
        assertEquals("مصر", form.country);
        // appIndex is the spinner position itself, with no offset.
        assertEquals(3, form.appIndex);

        // The VIP switch swaps the two share buttons and shows the VIP icon; switching off hides
        // the icon with INVISIBLE, which keeps its layout space, rather than GONE.
        form.accountTypeSwitch.setChecked(true);
        assertEquals(View.GONE, form.normalShareButton.getVisibility());
        assertEquals(View.VISIBLE, form.superShareButton.getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.vip_icon).getVisibility());
        form.accountTypeSwitch.setChecked(false);
        assertEquals(View.VISIBLE, form.normalShareButton.getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.vip_icon).getVisibility());
    }

    @Test
    public void eachIncompleteEntryHasItsMessage() throws Exception {
        NewAccount form = openForm();
        // Each fill clears the previous complaint, so the messages come out in the order the
        // checks run: empty fields, Arabic letters in the account, a page link for app 11, a
        // channel link for app 15, country, gender, app, spaces, then tags.
        assertEquals("يرجى تعبئة جميع الخانات!!!", shareFails(form));
        fill(form, "حسابي", 0, false, 0, false);
        assertEquals("لا يمكن لخانة الحساب ان تحتوي على حروف عربية", shareFails(form));
        fill(form, "mypage", 0, false, 11, false);
        assertEquals("تأكد من إدخال رابط صفحة فيس بوك صحيح", shareFails(form));
        fill(form, "mychannel", 0, false, 15, false);
        assertEquals("تأكد من إدخال رابط قناة يوتيوب صحيح", shareFails(form));
        fill(form, "my_snap", 0, false, 1, false);
        assertEquals("تأكد من إختيار دولتك", shareFails(form));
        fill(form, "my_snap", 1, false, 1, false);
        assertEquals("تأكد من إختيار الجنس بالنقر على الصورة", shareFails(form));
        fill(form, "my_snap", 1, true, 0, false);
        assertEquals("تأكد من إختيار التطبيق", shareFails(form));
        fill(form, "my snap", 1, true, 1, false);
        assertEquals("تأكد من إدخال أسم حسابك بشكل صحيح و بدون مسافات", shareFails(form));
        fill(form, "my_snap", 1, true, 1, false);
        assertEquals("إختر من العبارات", shareFails(form));
        // A form that fails validation sends nothing.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFreeAccountIsPublishedAndShown() throws Exception {
        NewAccount form = openForm();
        fill(form, "my_snap", 1, true, 1, true);
        // Two selected tags are sent as comment_user joined by a comma with no space.
        form.tagGroup.getChildAt(1).performClick();
        form.normalShareButton.performClick();
        StandIn.idleUntil(form::isFinishing);
        Map<String, String> sent = request("/appshare");
        assertEquals("u1", sent.get("user_Id"));
        assertEquals("user@example.com", sent.get("user_email"));
        assertEquals("my_snap", sent.get("account_user"));
        assertEquals("my_snap", sent.get("name_user"));
        assertEquals("ذكر", sent.get("gender_user"));
        assertEquals("السعودية", sent.get("cuntery_user"));
        assertEquals("صداقة,تعارف", sent.get("comment_user"));
        assertEquals("1", sent.get("app_id"));
        assertEquals("Snapchat", sent.get("app_name"));
        // A free publish sends 0 in both is_super_account and super_account_time.
        assertEquals("0", sent.get("is_super_account"));
        assertEquals("0", sent.get("super_account_time"));
        assertEquals("12", sent.get("app_version"));
        assertEquals("تم نشر حسابك بنجاح", ShadowToast.getTextOfLatestToast());

        // After publishing, the form opens the accounts list for the same app and finishes.
        BrowserAccount accounts = StandIn.next(form);
        assertEquals("سناب شات", accounts.titleView.getText().toString());
        RecyclerView list = accounts.findViewById(R.id.rec_accounts);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Position 1 is used because position 0 is the VIP entry.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.copybutton).performClick();
        assertEquals("تم نسخ الحساب", ShadowToast.getTextOfLatestToast());
        assertEquals("السعودية", ((TextView) row.findViewById(R.id.item_age_cuntrey)).getText().toString());
    }

    @Test
    public void aLoadedInterstitialIsShownBeforePublishing() throws Exception {
        InterstitialAd.fillNextLoad();
        NewAccount form = openForm();
        fill(form, "my_snap", 1, true, 1, true);
        // A successful load is kept in interstitialAd; tapping share shows it and clears the
        // field, and publishing waits for the dismissal.
        assertNotNull(form.interstitialAd);
        form.normalShareButton.performClick();
        assertNull(form.interstitialAd); // shown, then dismissed: the dismissal publishes
        StandIn.idleUntil(form::isFinishing);
        assertEquals("my_snap", request("/appshare").get("account_user"));

        // one that fails to show publishes at once
        InterstitialAd.fillNextLoad();
        NewAccount other = openForm();
        fill(other, "my_snap2", 1, true, 1, true);
        // When showing fails, the account is published at once.
        InterstitialAd.failNextShow();
        other.normalShareButton.performClick();
        StandIn.idleUntil(other::isFinishing);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aRefusedOrFailedPublishShowsWhy() throws Exception {
        NewAccount form = openForm();
        // snap_user1 already exists on the server, so the refusal toast appears and the form stays
        // open for another try.
        fill(form, "snap_user1", 1, true, 1, true);
        form.normalShareButton.performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("هذا الحساب منشور مسبقا", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        server.stop();
        // With the server stopped the request fails; the connection-error toast appears and the
        // loading dialog is dismissed.
        form.normalShareButton.performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("لم يتم نشر حسابك .. تأكد من إتصالك وحاول مره أخرى", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShows());
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheWait() throws Exception {
        String plainText = "http://127.0.0.1:" + server.getPort() + "/shareapp/verify_purchase.php";
        Application app = Application.getInstance();
        // Rewriting every URL to the verify endpoint gives each request a reply the share code
        // cannot read as JSON.
        app.requestQueue = Volley.newRequestQueue(app, new HurlStack(url -> plainText));
        NewAccount form = openForm();
        fill(form, "my_snap", 1, true, 1, true);
        form.normalShareButton.performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("لم يتم نشر حسابك .. تأكد من إتصالك وحاول مره أخرى", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShows());

        form.accountTypeSwitch.setChecked(true);
        form.superShareButton.performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > 1);
        // The VIP route must end its wait on the same bad reply, with a toast and no loading
        // dialog left.
        assertFalse(loadingShows());
    }

    @Test
    public void plansSetAtOnceGetTheirCards() {
        // Both products are set in one call, then the card at position 1 is instantiated and must
        // be found by getCardView.
        AppCardAdapter plans = new AppCardAdapter(null);
        plans.setItems(Arrays.asList(new ProductInfo(Sku.SKU_VIP24.getSku(), "", "", "", "inapp"),
                new ProductInfo(Sku.SKU_VIP48.getSku(), "", "", "", "inapp")), Arrays.asList(null, null));
        plans.instantiateItem(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        assertNotNull(plans.getCardView(1));
    }

    private NewAccount shareVip(String account) throws Exception {
        NewAccount form = openForm();
        fill(form, account, 1, true, 1, true);
        form.accountTypeSwitch.setChecked(true);
        form.superShareButton.performClick();
        // Waits for the account check, then idles once more so its reply is handled before the
        // caller looks.
        StandIn.idleUntil(() -> request("/shareapp/v4/check_account.php") != null);
        StandIn.idle();
        return form;
    }

    @Test
    public void aVipAccountIsOfferedTheThreePlans() throws Exception {
        NewAccount form = shareVip("my_snap");
        Map<String, String> check = request("/shareapp/v4/check_account.php");
        assertEquals("my_snap", check.get("account_user"));
        assertEquals("Snapchat", check.get("app_name"));

        AlertDialog purchase = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        ViewPager pager = purchase.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three plans are offered, and the pager opens on the middle one.
        assertEquals(1, pager.getCurrentItem());
        CardView middle = form.plansAdapter.getCardView(1);
        assertEquals(form.getString(R.string.title_vip_48), ((TextView) middle.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(form.getString(R.string.content_vip48_1), ((TextView) middle.findViewById(R.id.contentTextView)).getText().toString());
        // The buy button shows the price reported by billing, and only the middle plan shows the
        // best-value icon.
        assertEquals("US$1.99", ((TextView) middle.findViewById(R.id.buyButton)).getText().toString());
        assertEquals(View.VISIBLE, middle.findViewById(R.id.ic_best_value).getVisibility());
        CardView last = form.plansAdapter.getCardView(2);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.ic_best_value).getVisibility());
        // the card in front is raised above its neighbour
        assertEquals(8 * last.getCardElevation(), middle.getCardElevation(), 0.01);

        // buying: the billing stand-in answers unpaid, nothing is published
        middle.findViewById(R.id.buyButton).performClick();
        StandIn.idle();
        assertNull(request("/appshare"));

        purchase.findViewById(R.id.privacy_tv).performClick();
        assertEquals("https://www.publisher.example/privacy/privacy-policy.html", shadowOf(form).getNextStartedActivity().getDataString());
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        purchase.findViewById(R.id.agreement_tv).performClick();
        assertEquals(dialogs + 1, ShadowAlertDialog.getShownDialogs().size());

        // The loading dialog stays up while the plan dialog is open, and cancelling the plan
        // dialog dismisses it.
        assertTrue(loadingShows());
        purchase.cancel();
        StandIn.idle();
        assertFalse(loadingShows());
    }

    @Test
    public void anAccountThatIsAlreadyVipIsRefused() throws Exception {
        shareVip("sara.vip");
        // sara.vip is already VIP on the server, so the check is refused with a toast and no
        // loading left.
        assertEquals("هذا الحساب مميز بالفعل", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShows());
    }

    @Test
    public void aPurchaseIsAcknowledgedCheckedAndRefused() throws Exception {
        String json = "{\"productId\":\"sami.pro.shareaccounts.vip48\",\"purchaseToken\":\"token-1\"}";
        // A purchase already held by billing is found when the VIP route starts.
        BillingClient.addPurchase(RuntimeEnvironment.getApplication(), new Purchase(json, "signature-1"));
        shareVip("my_snap");
        StandIn.idleUntil(() -> !loadingShows());
        Map<String, String> verify = request("/shareapp/verify_purchase.php");
        // The raw purchase JSON and its signature are sent for verification unchanged.
        assertEquals(json, verify.get("jsonResponse"));
        assertEquals("signature-1", verify.get("signature"));
        BillingClient billing = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        // The purchase is acknowledged with billing even though verification leads to no publish.
        assertTrue(billing.queryPurchases("inapp").getPurchasesList().get(0).isAcknowledged());
        assertNull(request("/appshare"));
        assertFalse(loadingShows());
    }
}
