/*
 * Wraps a Play Billing client for the three VIP products and reports back through
 * PurchaseListener. The public calls purchase, queryPurchases and querySkuDetails go through
 * runWhenConnected, which runs the work at once when the connected flag is set, or otherwise
 * starts a connection and runs the work after a successful setup. Purchases from the update
 * listener or from a query are routed through handlePurchase: unacknowledged ones are acknowledged
 * first, then each is posted to a remote verifier. The verifier's onVerified callback collects
 * accepted purchases in pendingPurchases and hands the whole list to the listener.
 */
package sami.pro.shareaccounts.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseHelper implements PurchaseVerifier.VerifyCallback {

    private final String tag = "PurchaseHelper";
    /**
     * Holds purchases whose verification returned a non-empty response. The list keeps growing
     * across calls and is passed whole to onPurchasesLoaded every time.
     */
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    private Context context;
    private PurchaseListener listener;
    private BillingClient billingClient;
    /**
     * Set true only after setup finishes with response code 0, and reset when the service
     * disconnects. runWhenConnected reads it to decide whether to connect first.
     */
    private boolean connected;
    /**
     * Holds the response code of the last successful setup, which connect() reports through
     * onError. It is written only when setup returned 0.
     */
    private int responseCode;
    /**
     * Product IDs sent by fetchSkuDetails, built once from the Sku enum in the order 24, 48, 72.
     */
    private static final List<String> vipSkus = Arrays.asList(
            Sku.SKU_VIP24.getSku(),
            Sku.SKU_VIP48.getSku(),
            Sku.SKU_VIP72.getSku()
    );

    public PurchaseHelper (Context context, PurchaseListener listener) {
        this.context = context;

        // The listener set here receives every purchase update, including results of
        // launchBillingFlow.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(createPurchaseListener()).build();
        this.listener = listener;
    }

    private void onSkuDetailsResponse (BillingResult result, List<SkuDetails> skuDetailsList) {
        Log.d(tag, "getSkuDetails: " + result);
        // Code 0 is BillingClient's OK response. On any other code, or on a null list, the
        // listener is not called.
        if (result.getResponseCode() == 0) {
            if (skuDetailsList != null && listener != null) {
                listener.onSkuDetailsLoaded(skuDetailsList);
            }
        }
    }

    /**
     * Connects asynchronously. onConnected runs inside the setup callback only when the result is
     * OK; a failed setup leaves connected false and never runs it.
     */
    private void startConnection(final Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(tag, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0) {
                    // The billing client is ready.
                    connected = true;
                    responseCode = billingResult.getResponseCode();


                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request reconnects through runWhenConnected().
                connected = false;
                Log.d(tag, "onBillingServiceDisconnected: ");
            }
        });
    }

    /**
     * Example: purchase() while disconnected calls startConnection(launch), and the launch happens
     * inside onBillingSetupFinished. A second call before setup completes starts another
     * connection attempt, because connected is still false.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    private PurchasesUpdatedListener createPurchaseListener() {
        return (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    }

    /**
     * Used by connect(). Once setup succeeds, responseCode is 0, and that value is what reaches
     * the listener through onError.
     */
    private Runnable createResponseAction() {
        return () -> reportResponse();
    }

    // Unacknowledged purchases are acknowledged first; acknowledged ones go straight to server verification.
    private void handlePurchase (Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            acknowledgeWhenReady(purchase);
        } else {
            try {
                // The purchase JSON and signature are URL-encoded so that characters such as & and
                // = inside them do not split the query string.
                URL url = new URL("https://www.purchase-check.example/shareapp/verify_purchase.php?jsonResponse="
                        + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8") + "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8"));

                // The constructor alone sends the request, and the result arrives later in
                // onVerified, so no reference to the verifier is kept.
                new PurchaseVerifier(PurchaseHelper.this, purchase, url.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void acknowledgeWhenReady(Purchase purchase) {
        runWhenConnected(() -> acknowledgeAndVerify(purchase));
    }

    /**
     * Only an OK result with at least one purchase triggers onPurchasesFound and per-purchase
     * handling.
     */
    private void onPurchasesUpdated (BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode()
                == 0) {
            Log.d(tag, "getPurchaseUpdatedListener");
            if (purchases.size() > 0) {
                listener.onPurchasesFound();
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Runs synchronously on the connected client. A non-empty list is handled like an update; an
     * empty list is reported straight away as loaded, with an empty response string.
     */
    private void handleQueryResult(String billingType) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(billingType);
        if (purchasesResult.getPurchasesList() != null) {
            if (purchasesResult.getPurchasesList().size() > 0) {
                listener.onPurchasesFound();
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    handlePurchase(purchase);
                }

            } else {
                if (listener != null) {
                    listener.onPurchasesLoaded(purchasesResult.getPurchasesList(), "");
                }
            }
        }
    }

    private void reportResponse() {
        if (listener != null) {
            listener.onError(responseCode);
        }
    }

    private void fetchSkuDetails(String billingType) {
        SkuDetailsParams params = SkuDetailsParams
                .newBuilder()
                .setType(billingType)
                .setSkusList(vipSkus).build();

        billingClient.querySkuDetailsAsync(params,
                (billingResult, list) -> onSkuDetailsResponse(billingResult, list));
    }

    /**
     * Acknowledges by purchase token. Only on an OK acknowledgement does it send the same
     * verification request that handlePurchase builds for already-acknowledged purchases.
     */
    private void acknowledgeAndVerify(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // purchase acknowledged
                    try {
                        URL url = new URL("https://www.purchase-check.example/shareapp/verify_purchase.php?jsonResponse="
                                + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8") + "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8"));

                        new PurchaseVerifier(PurchaseHelper.this, purchase, url.toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void launchPurchaseFlow(SkuDetails skuDetails) {

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        Log.d(tag, skuDetails.getOriginalJson());

        // context is cast to Activity here, so the helper must be built with an Activity for a
        // purchase to start.
        billingClient.launchBillingFlow((Activity) context, flowParams);
    }

    public void purchase(SkuDetails skuDetails) {
        runWhenConnected(() -> launchPurchaseFlow(skuDetails));
    }

    @Override
    public void onVerified(String response, Purchase purchase) {
        // An empty string comes from PurchaseVerifier's error path, so a failed verification is
        // not added, but the listener is still called with the current list.
        if (response != null && !response.isEmpty()) {
            pendingPurchases.add(purchase);
        }
        if (listener != null) {
            listener.onPurchasesLoaded(pendingPurchases, response);
        }
    }

    public void connect() {
        // Only success is reported: after setup, onError is called with code 0, and nothing is
        // reported when setup fails.
        startConnection(createResponseAction());
    }

    public void disconnect() {
        // The connection is ended only when the client reports ready; otherwise the field and the
        // connection are left unchanged.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void queryPurchases (String type) {

        runWhenConnected( () -> handleQueryResult(type));
    }

    public void querySkuDetails (String type) {

        runWhenConnected( () -> fetchSkuDetails(type));
    }

    /**
     * Consumption is sent directly, without runWhenConnected, and its result is only logged.
     */
    public void consume(final Purchase purchase) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.d(tag, "onConsumeResponse");
            }
        };

        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * onPurchasesLoaded carries the accumulated verified list plus the verifier response, or an
     * empty string. onError carries the setup response code, and onPurchasesFound fires before
     * per-purchase handling begins.
     */
    public interface PurchaseListener {
        void onPurchasesLoaded(List<Purchase> purchases, String response);
        void onError(int errorCode);
        void onSkuDetailsLoaded(List<SkuDetails> skuDetails);
        void onPurchasesFound();
    }
}
