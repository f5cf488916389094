/*
 * Screen that pages through shared accounts for the app selected by the launching intent, showing
 * them in a RecyclerView through AccountAdapter. Each page is requested through AccountApi with
 * the current page number. A successful response either replaces or extends the list and advances
 * the page counter. A failure leaves the counter alone, so a retry or the next scroll asks for the
 * same page. Adapter callbacks copy an account, report it through a confirm dialog, or open it in
 * the matching app or site. A blocking progress dialog covers the first load, retries and reports.
 */
package sami.pro.shareaccounts;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sami.pro.shareaccounts.adapter.AccountAdapter;
import sami.pro.shareaccounts.catalog.AppCatalog;
import sami.pro.shareaccounts.catalog.AppEntry;
import sami.pro.shareaccounts.model.AppItem;

public class BrowserAccount extends AppCompatActivity implements AccountAdapter.LoadMoreListener {

  Toolbar toolbar;
  TextView titleView;
  ImageView iconView;
  private RecyclerView recyclerView;
  private final ArrayList<AppItem> accounts = new ArrayList<>();
  AppEntry app;
  /**
   * Next page to request, starting at 1. It only advances after a successful load, so after two
   * successful loads it is 3.
   */
  private int page = 1;
  boolean loading = false;
  private AccountAdapter adapter;
  AlertDialog progressDialog;
  LinearLayout noInternetLayout;
  Button retryButton;
  LinearLayoutManager layoutManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);

    recyclerView = findViewById(R.id.rec_accounts);
    toolbar = findViewById(R.id.toolbar);
    titleView = toolbar.findViewById(R.id.title_toolbar);
    iconView = toolbar.findViewById(R.id.icon_toolbar);
    noInternetLayout = findViewById(R.id.no_internet_error_layout);
    retryButton = findViewById(R.id.try_get_accounts);

    // The dialog stays up until the first page arrives, the request fails, or showNoInternet runs.
    showProgress("جاري جلب الحسابات...");

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    setSupportActionBar(toolbar);
    // The launching intent must carry extras. If the appIndex key is missing, the index falls back
    // to 0.
    app = AppCatalog.getApp(getIntent().getExtras().getInt("appIndex", 0));

    titleView.setText(app.getName());
    iconView.setImageResource(app.getImageRes());
    toolbar.setBackgroundColor(app.getToolbarColor());

    // getSupportActionBar can return null; any exception here is ignored, and the toolbar just
    // shows no up arrow.
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    } catch (Exception ignored) {
    }

    // The activity implements AccountAdapter.LoadMoreListener, so onLoadMore below is where pages
    // after the first are requested.
    adapter = new AccountAdapter(this, this);
    adapter.setLayoutManager(layoutManager);
    adapter.attachScrollListener(recyclerView);
    adapter.setActionListener(new AccountAdapter.AccountActionListener() {
      @Override
      public void onCopy(String description) {
        copyToClipboard(description);
      }

      @Override
      public void onReport(String accountId) {
        showReportDialog(accountId);
      }

      @Override
      public void onAdd(AppItem account) {
        openAccountProfile(account);
      }
    });

    recyclerView.setAdapter(adapter);
    toolbar.setNavigationOnClickListener(this::onBackClicked);
    retryButton.setOnClickListener(this::onRetryClicked);

    // Without a network, no request is made; the retry button is then the only way to load the
    // first page.
    if (isNetworkAvailable()) {
      loadAccounts(page);
    } else {
     showNoInternet();
    }
  }

  private void copyToClipboard(String description) {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    clipboardManager.setPrimaryClip(ClipData.newPlainText("text copy", description));
    Toast.makeText(this, "تم نسخ الحساب", Toast.LENGTH_LONG).show();
  }

  /**
   * The page parameter shadows the field: pn and the page > 1 check in the error callback use the
   * value passed in, while the success path advances the field. For example, with the field at 1,
   * a success sets it to 2, and the next onLoadMore sends pn=2.
   */
  private void loadAccounts(int page) {
    Map<String, String> params = new HashMap<>();
    params.put("get_accounts", "");
    params.put("app_id", String.valueOf(app.getId()));
    params.put("pn", String.valueOf(page));

    AccountApi.fetchAccounts(
            page,
            params,
            new AccountApi.AccountsCallback() {
              @Override
              public void onAccountsLoaded(ArrayList<AppItem> accounts, boolean replaceExisting) {
                // A replacing result swaps the whole list and hides the no-internet view. An
                // appending result removes the adapter's loading row and clears its loading flag
                // before the next scroll can trigger another load.
                if (replaceExisting) {
                  adapter.setAccounts(accounts);
                  noInternetLayout.setVisibility(View.GONE);
                  recyclerView.setVisibility(View.VISIBLE);
                  hideProgress();
                } else {
                  adapter.updateLoadingItem(false);
                  adapter.appendAccounts(accounts);
                  adapter.setLoading(false);
                }
                // Qualified with BrowserAccount.this because the parameter named page hides the
                // field.
                BrowserAccount.this.page++;
              }

              @Override
              public void onAccountsError() {
                // Called before a later page is fetched: the adapter shows its loading row. The page
                // number is left unchanged, so the next attempt repeats it.
                adapter.updateLoadingItem(true);
              }
            },
            () -> {
              // Runs for any failure, so a progress dialog from the first load or a retry never
              // stays on screen.
              hideProgress();
              // A later page that fails takes its loading row away, so the next scroll asks again.
              if (page > 1) {
                adapter.updateLoadingItem(false);
                adapter.setLoading(false);
              }
            });
  }

  private void openUrl(String link) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(link));
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(
                      BrowserAccount.this,
                      "هناك مشكلة في إضافة هذا الحساب.. قم بالنقر على زر نسخ لنسخ الحساب",
                      Toast.LENGTH_LONG)
              .show();
    }
  }

  /**
   * Dismisses only a dialog that is showing, so it can be called again after the dialog is gone.
   */
  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }

  /**
   * The ANDROID_ID value is sent with each report as device_id.
   */
  private synchronized String getAndroidDeviceId() {
    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Adapts the dialog click signature to sendReport; the dialog and button index are not used.
   */
  private void reportAccount(String accountId, DialogInterface dialogInterface, int ij) {
    sendReport(accountId);
  }

  private void onBackClicked(View view) {
    finish();
  }

  private void onRetryClicked(View view) {
    // Retries the current page, which is still the one that failed, since the counter only moves
    // on success.
    showProgress("جاري جلب الحسابات...");
    loadAccounts(page);
  }

  // The app id selects the app whose profile is opened; -1 leads to adding an account,
  // any other unknown value copies the account instead
  private void openAccountProfile(AppItem account) {
    // Every branch parses the app id again. An app id that is not an integer throws
    // NumberFormatException out of this method.
    if (Integer.parseInt(account.getAppId()) == 1) {
      openUrl("https://www.snapchat.com/add/" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 2) {
      openUrl("http://www.pin.bbm.com/" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 3) {
      openUrl("twitter://user?screen_name=" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 4) {
      openUrl("http://kik.me/" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 9) {
      openUrl("https://telegram.me/" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 18) {
      openUrl("instagram://user?username=" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == 19) {
      openUrl("https://www.tiktok.com/@" + account.getAccount());
    } else if (Integer.parseInt(account.getAppId()) == -1) {
      openLoginOrNew();
    } else {
      copyToClipboard(account.getAccount());
    }
  }

  private void openLoginOrNew() {
    // Both checks must pass, a logged-in flag and a non-empty user id, to open the new-account
    // screen; otherwise the login screen opens.
    startActivity(
            UserPrefs.isLoggedIn(this) && !UserPrefs.getUserId(this).isEmpty()
                    ? new Intent(this, NewAccount.class)
                    : new Intent(this, LoginActivity.class));
  }

  /**
   * Posts the report_account flag with the account id and device id. The progress dialog closes on
   * either outcome, and the server's "message" field is shown as a toast.
   */
  private void sendReport(String accountId) {
    showProgress("جاري إرسال البلاغ ...");
    Map<String, String> params = new HashMap<>();
    params.put("report_account", "");
    params.put("account_id", accountId);
    params.put("device_id", getAndroidDeviceId());

    AccountApi.postJsonQuietly(
            params,
            new AccountApi.JsonCallback() {
              @Override
              public void onJsonLoaded(JSONObject response) {
                hideProgress();
                try {
                  Toast.makeText(BrowserAccount.this, response.getString("message"), Toast.LENGTH_SHORT)
                          .show();
                } catch (JSONException e) {
                  // A response without a string "message" field shows no toast; the dialog was
                  // already hidden above.
                  e.printStackTrace();
                }
              }

              @Override
              public void onJsonError() {
                hideProgress();
              }
            });
  }

  private void showProgress(String message) {
    // Each call builds a new dialog and stores it in progressDialog, so hideProgress acts on the
    // latest one.
    progressDialog = new SpotsDialog(this, message);
    // Not cancelable, so the user cannot dismiss it while a request is running.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  private void showReportDialog(String accountId) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle("إبلاغ عن إساءة");
    alertDialog.setMessage("هل تود الإبلاغ عن هذا الحساب ؟");
    alertDialog.setPositiveButton("إبلاغ", (dialogInterface, i) -> reportAccount(accountId, dialogInterface, i));
    alertDialog.setNegativeButton(
            "إلغاء",
            (dialogInterface, i) -> {
            });
    // With cancel disabled, the dialog only closes through one of its two buttons; the negative
    // button does nothing else.
    alertDialog.setCancelable(false);
    alertDialog.create().show();
  }

  public void showNoInternet() {
    hideProgress();
    // Hides the list and shows the retry layout; a later successful replacing load switches them
    // back.
    recyclerView.setVisibility(View.GONE);
    noInternetLayout.setVisibility(View.VISIBLE);

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle("مشكلة في الإنترنت");
    alertDialog.setMessage("لا يمكن الإتصال بالإنترنت , يرجى التأكد من إتصال الإنترنت لديك وحاول مره آخرى");
    alertDialog.setPositiveButton("موافق", (dialogInterface, i) -> {
        });
    alertDialog.setCancelable(false);
    alertDialog.create().show();
  }

  @Override
  public void onLoadMore() {
    // Only the activity's own list is cleared; the adapter's accounts are not touched, and the
    // current page is requested next.
    if (accounts != null) accounts.clear();
    loadAccounts(page);
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A null NetworkInfo means no active network. A connection that is still being set up counts
    // as available.
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }
}
