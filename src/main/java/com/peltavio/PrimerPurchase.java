package com.peltavio;

/**
 * Class to represent a purchase attempt.
 */
public class PrimerPurchase {
    /**
     * User attempted an Inapp purchase.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * User attempted a subscription purchase.
     */
    public static final String ITEM_TYPE_SUBS = "subs";

    String mItemType;
    String mSku;

    /**
     *
     * @param itemType Either {@link #ITEM_TYPE_INAPP} or {@link #ITEM_TYPE_SUBS}
     * @param itemSku SKU used for this purchase
     */
    public PrimerPurchase(String itemType, String itemSku) {
        // The type is not checked against ITEM_TYPE_INAPP or ITEM_TYPE_SUBS, and either value may
        // be null.
        mItemType = itemType;
        mSku = itemSku;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        // Used for logging only, so null fields print as "null".
        return "PrimerPurchase(type:" + mItemType + " sku:" + mSku + ")";
    }
}
