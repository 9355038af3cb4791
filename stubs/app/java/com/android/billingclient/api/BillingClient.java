// Stand-in for Google Play Billing. No store can be reached here, so it answers unpaid: nothing is
// owned and every purchase flow ends as cancelled. Only a test's own call to grantPurchase makes
// the store sell a product: the next flow for it completes and the purchase is owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> granted = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow of this product is paid. */
    public static synchronized void grantPurchase(String sku, long purchaseTime, String orderId) {
        granted.put(sku, new Purchase(sku, purchaseTime, orderId));
    }

    /** For tests only: forget every purchase. */
    public static synchronized void reset() {
        granted.clear();
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public boolean isReady() {
        return ready;
    }

    public List<Purchase> queryPurchases() {
        synchronized (BillingClient.class) {
            return Collections.unmodifiableList(new ArrayList<>(owned));
        }
    }

    public BillingResult launchBillingFlow(Activity activity, String sku) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = granted.remove(sku);
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        final BillingResult result = new BillingResult(purchase != null ? OK : USER_CANCELED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result,
                        purchase != null ? Collections.singletonList(purchase) : null);
            }
        });
        return new BillingResult(OK);
    }

    public BillingResult consume(Purchase purchase) {
        synchronized (BillingClient.class) {
            return new BillingResult(owned.remove(purchase) ? OK : ITEM_NOT_OWNED);
        }
    }

    public BillingResult acknowledge(Purchase purchase) {
        synchronized (BillingClient.class) {
            if (!owned.contains(purchase)) {
                return new BillingResult(ITEM_NOT_OWNED);
            }
        }
        purchase.setAcknowledged(true);
        return new BillingResult(OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
