/*
 * Connects a billing client on construction, registering itself as the listener for purchase
 * results, and starts a product purchase only once that client reports ready. Purchases arrive two
 * ways: through onPurchasesUpdated after a purchase flow, or through checkExistingPurchase
 * querying what is owned. Both paths feed handlePurchase, which first passes each purchase to the
 * activity and then consumes or acknowledges it. getDurationDays maps the two unlock products to 7
 * or 30 days and any other id to 0, and that 0 is how a purchase is classed as not an unlock.
 */
package com.galleto;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galleto.utils.AppUtils;

import java.util.List;

/**
 * In-app purchases: unlock all tips for 7 or 30 days, and remove ads. Every purchase that comes
 * back, and every one still owned, is handed to the activity, which checks it.
 */
public class PurchaseManager implements PurchasesUpdatedListener {

    static final String PRODUCT_REMOVE_ADS = "toppicks.1c4b885aab02480b_980d63b9dec8a63f";
    static final String PRODUCT_UNLOCK_7_DAYS = "galleto.unlock_all_7_days";
    static final String PRODUCT_UNLOCK_30_DAYS = "galleto.unlock_all_30_days";

    private final MainActivity activity;
    /**
     * Fixed at construction. When true, unlock purchases are consumed rather than acknowledged, as
     * handlePurchase shows.
     */
    private final boolean consumePurchases;
    private final BillingClient billingClient;

    public PurchaseManager(final MainActivity activity, final boolean consumePurchases) {
        this.activity = activity;
        this.consumePurchases = consumePurchases;
        // Because the manager is its own listener, the result of every purchase flow comes back
        // through onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // The connection is started but not awaited, and its setup result is only logged. Callers
        // therefore rely on isReady before a flow is launched.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                debugLog("billing setup: " + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                debugLog("billing disconnected");
            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Hands every owned purchase to the activity. True when one of them unlocks the tips.
     */
    public boolean checkExistingPurchase() {
        boolean unlockFound = false;
        // The loop does not stop at the first unlock, so every owned purchase still reaches the
        // activity and is consumed or acknowledged.
        for (final Purchase purchase : billingClient.queryPurchases()) {
            if (handlePurchase(purchase)) {
                unlockFound = true;
            }
        }
        return unlockFound;
    }

    public int getDurationDays(final String productId) {
        if (PRODUCT_UNLOCK_7_DAYS.equals(productId)) {
            return 7;
        }
        if (PRODUCT_UNLOCK_30_DAYS.equals(productId)) {
            return 30;
        }
        // Any other id gets 0, including the ad-removal product and null, since equals is called
        // on the constants. handlePurchase reads 0 as not an unlock.
        return 0;
    }

    public void purchase7Days() {
        launchPurchase(PRODUCT_UNLOCK_7_DAYS);
    }

    public void purchase30Days() {
        launchPurchase(PRODUCT_UNLOCK_30_DAYS);
    }

    public void purchaseRemoveAds() {
        launchPurchase(PRODUCT_REMOVE_ADS);
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        // Only an OK result with a non-null list is handled. Any other code, or OK with a null
        // list, goes to the failure branch.
        if (result.getResponseCode() == BillingClient.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (AppUtils.isActivityAlive(activity)) {
            debugLog("purchase not completed: " + result.getResponseCode());
            AppUtils.showToast(activity, "The purchase was not completed", Toast.LENGTH_SHORT);
        }
    }

    private void launchPurchase(final String productId) {
        // Without a ready connection no flow is launched; the user only sees a toast.
        if (!isReady()) {
            AppUtils.showToast(activity, "The store is not available, please try again later", Toast.LENGTH_SHORT);
            return;
        }
        billingClient.launchBillingFlow(activity, productId);
    }

    /**
     * Unlock purchases are consumed when consumePurchases is on, so they can be bought again once
     * expired; the others are acknowledged. True for an unlock purchase.
     */
    private boolean handlePurchase(final Purchase purchase) {
        // The activity sees every purchase first, whatever the product and before any consume or
        // acknowledge.
        activity.onPurchaseReceived(purchase);
        final boolean unlock = getDurationDays(purchase.getSku()) > 0;
        if (unlock && consumePurchases) {
            billingClient.consume(purchase);
        } else if (!purchase.isAcknowledged()) {
            billingClient.acknowledge(purchase);
        }
        return unlock;
    }

    private void debugLog(final String message) {
    }
}
