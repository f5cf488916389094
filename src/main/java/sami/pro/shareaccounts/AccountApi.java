/*
 * Sends form-encoded POST requests to a single endpoint through the app-wide Volley queue and
 * reports the outcome through the small callback interfaces declared here. fetchAccounts turns the
 * response's "accountes" array into AppItem objects, giving each a row style and a gender icon,
 * then passes the list on with a flag that says whether it replaces or extends the caller's list.
 * Empty arrays, unparseable bodies and transport errors all end in ErrorCallback. The two JSON
 * methods skip any field handling and pass the parsed object straight through. Every method only
 * enqueues its request and returns, so callbacks fire later.
 */
package sami.pro.shareaccounts;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sami.pro.shareaccounts.model.AppItem;

public class AccountApi {

  /**
   * Receives one parsed page of accounts; replace is true only when the page number was 1.
   */
  interface AccountsCallback {
    void onAccountsLoaded(ArrayList<AppItem> accounts, boolean replace);
    void onAccountsError();
  }

  /**
   * Fired by fetchAccounts for an empty account array, a malformed body or a transport error
   * alike.
   */
  interface ErrorCallback {
    void onFailure();
  }

  interface JsonCallback {
    void onJsonLoaded(JSONObject json);
    void onJsonError();
  }

  /**
   * The params map becomes the POST form body through getParams, and page only decides the replace
   * flag passed to onAccountsLoaded.
   */
  static void fetchAccounts(int page, Map<String, String> params,
      AccountsCallback accountsCallback, ErrorCallback errorCallback) {
    if (page > 1) {
      accountsCallback.onAccountsError();
    }
    // method 1 is POST; the form fields come from getParams()
    Request<String> request =
        new StringRequest(
            1,
            "https://api.shareaccounts.example/appshare",
            onSuccess ->
                {
                  try {
                    JSONObject jResponse = new JSONObject(onSuccess);
                    // A missing "accountes" key throws JSONException, which the catch below turns
                    // into onFailure.
                    JSONArray jArray = jResponse.getJSONArray("accountes");
                    ArrayList<AppItem> listData = new ArrayList<>();
                    if (jArray.length() > 0) {
                      int jLentgh = jArray.length();
                      boolean isSuperAccount = false;
                      for (int i = 0; i < jLentgh; i++) {
                        JSONObject jsonObject = (JSONObject) jArray.get(i);
                        AppItem accountItem = new AppItem();
                        // Every field is read with getString or getInt, so one missing key in any
                        // element throws and the whole page is dropped through onFailure rather
                        // than delivered in part.
                        accountItem.setId(jsonObject.getString("id"));
                        accountItem.setLabel(jsonObject.getString("name"));
                        accountItem.setCountry(jsonObject.getString("cuntery"));
                        accountItem.setComment(jsonObject.getString("comment"));
                        accountItem.setAppId(jsonObject.getString("appid"));
                        accountItem.setAccount(jsonObject.getString("account"));
                        accountItem.setCreatedAt(jsonObject.getString("created_at"));
                        // The same superAccount integer picks the row style: 1 gives
                        // VIEW_SUPER_ACCOUNT, and any other value gives VIEW_ACCOUNT.
                        accountItem.setSuperAccount(jsonObject.getInt("superAccount"));
                        if (jsonObject.getInt("superAccount") == 1) {
                          accountItem.setStyle(AccountViewType.VIEW_SUPER_ACCOUNT);
                          if (!isSuperAccount) {
                            isSuperAccount = true;
                          }
                        } else {
                          accountItem.setStyle(AccountViewType.VIEW_ACCOUNT);
                        }
                        // "ذكر" marks a male account
                        if (jsonObject.getString("gender").equals("ذكر")) {
                          accountItem.setGenderIcon(R.drawable.ic_man);
                        } else {
                          // Any gender value other than the one checked, including an empty
                          // string, gets the woman icon.
                          accountItem.setGenderIcon(R.drawable.ic_woman);
                        }
                        listData.add(accountItem);
                      }
                      // For example, page 1 delivers replace = true so the receiver can start
                      // over, and page 2 delivers false so it appends.
                      accountsCallback.onAccountsLoaded(listData, page == 1);
                    } else {
                      // An empty array counts as a failure, not as an empty page.
                      errorCallback.onFailure();
                    }
                  } catch (JSONException e) {
                    errorCallback.onFailure();
                  }
                },
            onError -> errorCallback.onFailure()) {
          // Volley asks for the form fields through this override when it builds the body, so the
          // caller's map is sent as it stands when the request runs.
          @Override
          protected Map<String, String> getParams() {
            return params;
          }
        };

    // 120 s timeout, 2 retries, no backoff growth
    request.setRetryPolicy(
        new DefaultRetryPolicy(
            120000,
            2,
            1.0F));

    // Enqueuing returns at once, and the listeners above run when Volley delivers the result.
    Application.getInstance().addToRequestQueue(request);
  }

  /**
   * A transport error and a body that is not JSON both reach onJsonError here.
   */
  static void fetchAccountJson(Map<String, String> params, JsonCallback callback) {
    Request<String> request =
        new StringRequest(
            1,
            "https://api.shareaccounts.example/appshare",
            onSuccess ->
                {
                  try {
                    callback.onJsonLoaded(new JSONObject(onSuccess));
                  } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onJsonError();
                  }
                },
            onError -> callback.onJsonError()) {
          @Override
          protected Map<String, String> getParams() {
            return params;
          }
        };

    request.setRetryPolicy(
        new DefaultRetryPolicy(
            120000,
            2,
            1.0F));

    Application.getInstance().addToRequestQueue(request);
  }

  /**
   * Same flow as fetchAccountJson but without a setRetryPolicy call, so the request runs under
   * StringRequest's default policy instead of the 120 s, two-retry one.
   */
  static void postJsonQuietly(Map<String, String> params, JsonCallback callback) {
    StringRequest request =
        new StringRequest(
            1,
            "https://api.shareaccounts.example/appshare",
            onSuccess ->
                {
                  try {
                    callback.onJsonLoaded(new JSONObject(onSuccess));
                  } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onJsonError();
                  }
                },
            onError -> callback.onJsonError()) {
          @Override
          protected Map<String, String> getParams() {
            return params;
          }
        };
    Application.getInstance().addToRequestQueue(request);
  }
}
