// Stand-in for the Google Play Billing Library (see README): nothing is ever paid here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once, lists the requested products from PRODUCTS and answers every billing flow
 * with USER_CANCELED. The device holds no purchase unless a test's own addPurchase call puts one
 * there.
 */
public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    /** The products on offer: the three VIP plans. */
    private static final String[] PRODUCTS = {
            "{\"productId\":\"sami.pro.shareaccounts.vip24\",\"type\":\"inapp\",\"price\":\"US$0.99\",\"title\":\"VIP 3 days\",\"description\":\"Top of the list for 3 days\"}",
            "{\"productId\":\"sami.pro.shareaccounts.vip48\",\"type\":\"inapp\",\"price\":\"US$1.99\",\"title\":\"VIP 1 week\",\"description\":\"Top of the list for a week\"}",
            "{\"productId\":\"sami.pro.shareaccounts.vip72\",\"type\":\"inapp\",\"price\":\"US$2.99\",\"title\":\"VIP 2 weeks\",\"description\":\"Top of the list for two weeks\"}",
    };

    private final SharedPreferences purchases;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchases = store(context);
        this.listener = listener;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** Stand-in only: a test's own call puts a purchase on the device. */
    public static void addPurchase(Context context, Purchase purchase) {
        store(context).edit().putString(purchase.getPurchaseToken(), write(purchase)).apply();
    }

    /** A purchase as the device keeps it: its signature, a line break, its JSON. */
    private static String write(Purchase purchase) {
        return purchase.getSignature() + "\n" + purchase.getOriginalJson();
    }

    private static Purchase read(String stored) {
        String[] parts = stored.split("\n", 2);
        try {
            return new Purchase(parts[1], parts[0]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Reports OK at once, inside this call; the library binds to the Play service and reports
     * later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * skuType is ignored, so every stored purchase is returned, while the library lists only
     * purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Object stored : purchases.getAll().values()) {
            list.add(read((String) stored));
        }
        return new Purchase.PurchasesResult(list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String product : PRODUCTS) {
            try {
                SkuDetails details = new SkuDetails(product);
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // Answers on the calling thread before returning, not later as the library does.
        responseListener.onSkuDetailsResponse(new BillingResult(OK), found);
    }

    /** There is no store to pay in: the user is taken to have cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike the library, which opens Play's purchase screen, the listener hears USER_CANCELED
        // with a null list before this returns.
        BillingResult result = new BillingResult(USER_CANCELED);
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        String token = params.getPurchaseToken();
        String stored = purchases.getString(token, null);
        if (stored == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED));
            return;
        }
        Purchase purchase = read(stored);
        try {
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            purchases.edit().putString(token, write(new Purchase(json, purchase.getSignature()))).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.contains(params.getPurchaseToken());
        purchases.edit().remove(params.getPurchaseToken()).apply();
        responseListener.onConsumeResponse(new BillingResult(owned ? OK : ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks: the library's build rejects a missing listener or a builder
         * without enablePendingPurchases, and both pass here.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
