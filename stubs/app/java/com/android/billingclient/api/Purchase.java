// Stand-in for Google Play Billing: one purchase of a product.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final long purchaseTime;
    private final String orderId;
    private boolean acknowledged;

    /**
     * The library's Purchase takes purchase JSON and a signature instead.
     */
    public Purchase(String sku, long purchaseTime, String orderId) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
