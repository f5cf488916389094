/*
 * Robolectric tests for BrowserAccount, the per-app account list. Each test gets a fresh
 * StandInServer, started before the test and stopped after it. Helpers open the activity for an
 * app index and wait for rows, scroll a position into view, and read the server's most recent
 * request. The tests cover the first page and how its rows look, paging and retrying a failed
 * page, an empty reply, the offline layout, and the copy, report and add buttons of a row.
 */
package sami.pro.shareaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserAccountTest {
    /**
     * Replaced before every test; its requests list holds one map of parameters per request, in
     * the order the requests arrived.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RecyclerView list(BrowserAccount activity) {
        return activity.findViewById(R.id.rec_accounts);
    }

    private static View row(BrowserAccount activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled into view and the looper idled before the lookup.
        list(activity).scrollToPosition(position);
        StandIn.idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static BrowserAccount loaded(int appIndex) throws Exception {
        BrowserAccount activity = StandIn.openApp(appIndex);
        // A count above zero means the first page's reply has been applied, so callers can read
        // rows at once.
        StandIn.idleUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private Map<String, String> lastRequest() {
        // Tests read this right after a load, so it is the request for the page just fetched.
        return server.requests.get(server.requests.size() - 1);
    }

    @Test
    public void showsTheAppAndItsFirstPage() throws Exception {
        BrowserAccount activity = loaded(0);
        assertEquals("سناب شات", activity.titleView.getText().toString());
        assertEquals(R.drawable.ic_app_snapchat, shadowOf(activity.iconView.getDrawable()).getCreatedFromResId());
        int[] toolbarColors = activity.getResources().getIntArray(R.array.rows_color_toolbar);
        assertEquals(toolbarColors[0], ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        // App index 0 is sent as app_id 1, and paging starts at page 1.
        assertEquals("1", lastRequest().get("app_id"));
        assertEquals("1", lastRequest().get("pn"));
        assertFalse(activity.progressDialog.isShowing());
        // Exactly PAGE_SIZE items means no loading row is left at the end once a page has arrived.
        assertEquals(StandInServer.PAGE_SIZE, list(activity).getAdapter().getItemCount());

        // the app id -1 row is the VIP entry: an add button only
        View vip = row(activity, 0);
        assertEquals("نشر VIP", ((TextView) vip.findViewById(R.id.addbutton)).getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.copybutton).getVisibility());

        // a super account: its own layout, no report button, female icon and border
        View vipRow = row(activity, 1);
        assertTrue(vipRow instanceof FrameLayout);
        assertEquals(View.GONE, vipRow.findViewById(R.id.item_report).getVisibility());
        CircleImageView gender = vipRow.findViewById(R.id.icon_gender);
        assertEquals(R.drawable.ic_woman, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertEquals(0xFFE9BCD7, gender.getBorderColor());
        assertEquals("[صداقة, تعارف]", Arrays.toString(((TagGroup) vipRow.findViewById(R.id.comment_tags)).getTags()));
        assertEquals("2026-12-10", ((TextView) vipRow.findViewById(R.id.item_date)).getText().toString());
        assertEquals("السعودية", ((TextView) vipRow.findViewById(R.id.item_age_cuntrey)).getText().toString());

        // a normal male account keeps its report button
        View normal = row(activity, 2);
        assertEquals(View.VISIBLE, normal.findViewById(R.id.item_report).getVisibility());
        assertEquals(0xFF88D4E8, ((CircleImageView) normal.findViewById(R.id.icon_gender)).getBorderColor());

        // the VIP entry's row, reused further down, is an ordinary row again
        for (int position = 2; position < StandInServer.PAGE_SIZE; position++) {
            assertEquals(View.VISIBLE, row(activity, position).findViewById(R.id.copybutton).getVisibility());
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        BrowserAccount activity = loaded(0);
        // Reaching the last position of a full page is what triggers the request for the next
        // page.
        list(activity).scrollToPosition(StandInServer.PAGE_SIZE - 1);
        StandIn.idleUntil(() -> list(activity).getAdapter().getItemCount() > StandInServer.PAGE_SIZE);
        assertEquals("2", lastRequest().get("pn"));
        // 13 accounts in all for this app: 10 on page 1, 3 on page 2, the loading row gone
        assertEquals(13, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        BrowserAccount activity = loaded(0);
        List<JSONObject> all = new ArrayList<>(server.accounts);
        server.accounts.clear(); // an empty page 2 is a failure to the app
        list(activity).scrollToPosition(StandInServer.PAGE_SIZE - 1);
        // Waiting for the second request and for the count to drop back to PAGE_SIZE shows that
        // the loading row added for the failed request was taken away again.
        StandIn.idleUntil(() -> server.requests.size() == 2 && list(activity).getAdapter().getItemCount() == StandInServer.PAGE_SIZE);
        assertEquals(StandInServer.PAGE_SIZE, list(activity).getAdapter().getItemCount()); // no loading row left
        server.accounts.addAll(all);
        // Scrolling back to the top and then to the end again makes the list reach its end a
        // second time, which starts a new request.
        list(activity).scrollToPosition(0);
        StandIn.idle();
        list(activity).scrollToPosition(StandInServer.PAGE_SIZE - 1);
        StandIn.idleUntil(() -> list(activity).getAdapter().getItemCount() == 13);
        // The retry asks for page 2 again, not page 3, so a failed page does not advance the page
        // counter.
        assertEquals("2", lastRequest().get("pn"));
        assertEquals(13, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyReplyHidesTheProgress() throws Exception {
        // Cleared before the activity opens, so even the first page comes back empty.
        server.accounts.clear();
        BrowserAccount activity = StandIn.openApp(0);
        StandIn.idleUntil(() -> !activity.progressDialog.isShowing());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void noNetworkShowsTheErrorAndRetryLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline; no request reaches
        // the server, and the error layout and dialog replace the list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BrowserAccount activity = StandIn.openApp(0);
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals("مشكلة في الإنترنت", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertTrue(server.requests.isEmpty());

        // Retry hides the error layout and shows the list again once rows arrive.
        activity.retryButton.performClick();
        StandIn.idleUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, activity.noInternetLayout.getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
    }

    @Test
    public void copyPutsTheAccountOnTheClipboard() throws Exception {
        BrowserAccount activity = loaded(0);
        // Position 2 is the first ordinary account row; its account name is what goes to the
        // clipboard.
        row(activity, 2).findViewById(R.id.copybutton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("snap_user1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ الحساب", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportSendsTheAccountAndDevice() throws Exception {
        // The device id is set before the activity opens, so the report can carry it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BrowserAccount activity = loaded(0);
        row(activity, 2).findViewById(R.id.item_report).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Nothing is sent until the confirmation dialog's positive button is pressed; the server
        // records each report as one space-separated string ending in the device id.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("3 device-1", server.reports.get(0));
        assertEquals("تم إرسال البلاغ، شكرا لك", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOpensTheProfileOrTheNewAccountFormOrCopies() throws Exception {
        BrowserAccount activity = loaded(0);
        // On an ordinary row, add opens the account's profile page with ACTION_VIEW.
        row(activity, 2).findViewById(R.id.addbutton).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://www.snapchat.com/add/snap_user1", profile.getDataString());

        row(activity, 0).findViewById(R.id.addbutton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On the VIP entry, add opens LoginActivity until both IsLogin and userId are stored, and
        // NewAccount after that.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("IsLogin", true).putString("userId", "u1").apply();
        row(activity, 0).findViewById(R.id.addbutton).performClick();
        assertEquals(NewAccount.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // WhatsApp (id 12) has no profile address: the account is copied
        BrowserAccount whatsapp = loaded(11);
        // A second activity is opened for app index 11; the clipboard is system-wide, so the first
        // activity's ClipboardManager sees the copied value.
        row(whatsapp, 1).findViewById(R.id.addbutton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+966500000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
