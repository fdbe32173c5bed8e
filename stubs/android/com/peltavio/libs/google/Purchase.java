// Part of the Play in-app billing stand-in (see IabHelper): an owned product.
package com.peltavio.libs.google;

public class Purchase {

    private final String mSku;
    private final int mPurchaseState;

    /** @param purchaseState 0 purchased, 1 cancelled, 2 refunded */
    public Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
