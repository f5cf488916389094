/*
 * Sends one POST per purchase to a verification URL and reports the outcome to PurchaseHelper
 * through VerifyCallback. The work starts inside the constructor, which stores the callback and
 * the purchase and then queues a Volley request on the application's queue. The success path
 * passes the server's response body and the error path passes an empty string, so the helper
 * treats an empty response as not verified.
 */
package sami.pro.shareaccounts.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import sami.pro.shareaccounts.Application;

public class PurchaseVerifier {

    private VerifyCallback callback;
    private Purchase purchase;

    PurchaseVerifier(PurchaseHelper helper, final Purchase purchase, String url) {
        this.callback = helper;
        this.purchase = purchase;

        verify(url);
    }

    private void verify(String url) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PurchaseVerifier", response);
                        callback.onVerified(response, purchase);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PurchaseVerifier", "onErrorResponse");
                callback.onVerified("", purchase);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return null;
            }
        };
        // Sets an initial timeout of 120000 ms with up to 2 retries. With a backoff multiplier of
        // 1, Volley adds the current timeout on each retry, giving 120 s, then 240 s, then 480 s.
        stringRequest .setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1));
        // Add the request to the RequestQueue.
        Application.getInstance().addToRequestQueue(stringRequest);
    }

    public interface VerifyCallback {
        void onVerified(String response, Purchase purchase);
    }
}
