/*
 * Describes an in-app purchase: a product id, a product type, whether to skip when already
 * purchased, and follow-up actions for the restricted and cancelled outcomes. initWithJson fills
 * the shared sub-action map, substituting EmptyAction for a missing outcome, then parses the
 * scalar fields. parseProductId prefers the Android-specific id. Equality adds the flag, type and
 * id to the base comparison of params and sub-actions.
 */
package com.peltavio.internal.model.action;

import com.peltavio.internal.purchase.ProductType;

import org.json.JSONObject;

public class PurchaseAction extends Action {

    static final String PARAMETERS_SKIPPED_WHEN_PURCHASED_KEY = "skipWhenPurchased";
    static final String PARAMETERS_PRODUCT_TYPE_KEY = "productType";
    static final String PARAMETERS_PRODUCT_ID_KEY = "productID";
    static final String PARAMETERS_ANDROID_PRODUCT_ID_KEY = "androidProductID";
    static final String PARAMETERS_CANCELLED_ACTION_KEY = "cancelledAction";
    static final String PARAMETERS_RESTRICTED_ACTION_KEY = "restrictedAction";

    boolean mSkippedWhenPurchased;
    ProductType mProductType;
    String mProductId;

    protected PurchaseAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override public void initWithJson(final JSONObject paramsJson) {

        // Both outcome keys always get an entry once params exist, so getRestrictedAction and
        // getCancelledAction are then non-null; without params both return null.
        JSONObject restrictedActionJson = paramsJson.optJSONObject(PARAMETERS_RESTRICTED_ACTION_KEY);
        if(restrictedActionJson == null ) {
            mSubActions.put(PARAMETERS_RESTRICTED_ACTION_KEY, new EmptyAction());
        } else {
            mSubActions.put(PARAMETERS_RESTRICTED_ACTION_KEY, ActionFactory.getAction(restrictedActionJson));
        }

        mProductId = parseProductId(paramsJson);

        // Defaults to false when the key is missing.
        mSkippedWhenPurchased = paramsJson.optBoolean(PARAMETERS_SKIPPED_WHEN_PURCHASED_KEY);

        // An absent key passes an empty string to ProductType.fromString.
        mProductType = ProductType.fromString(paramsJson.optString(PARAMETERS_PRODUCT_TYPE_KEY));

        JSONObject canceledActionJson = paramsJson.optJSONObject(PARAMETERS_CANCELLED_ACTION_KEY);

        if(canceledActionJson == null) {
            mSubActions.put(PARAMETERS_CANCELLED_ACTION_KEY, new EmptyAction());
        } else {
            mSubActions.put(PARAMETERS_CANCELLED_ACTION_KEY, ActionFactory.getAction(canceledActionJson));
        }
    }




    private String parseProductId(JSONObject paramsJson) {
        // Tests presence with has(), so an "androidProductID" key wins even when its value is
        // blank: {"productID":"a","androidProductID":" "} yields an empty id, not "a". Values are
        // trimmed, so " sku " becomes "sku", and with neither key the id is empty.
        boolean hasAndroidProduct = paramsJson.has(PARAMETERS_ANDROID_PRODUCT_ID_KEY);

        if(hasAndroidProduct) {
            return paramsJson.optString(PARAMETERS_ANDROID_PRODUCT_ID_KEY).trim();
        }

        return paramsJson.optString(PARAMETERS_PRODUCT_ID_KEY).trim();
    }

    @Override public boolean equals(final Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (!(o instanceof PurchaseAction)) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final PurchaseAction that = (PurchaseAction) o;

            if (mSkippedWhenPurchased != that.mSkippedWhenPurchased) {
                result = false;
            } else if (mProductType != that.mProductType) {
                result = false;
            } else {
                if (mProductId != null) {
                    result = mProductId.equals(that.mProductId);
                } else {
                    result = that.mProductId == null;
                }
            }
        }

        return result;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mSkippedWhenPurchased ? 1 : 0);
        result = 31 * result + (mProductType != null ? mProductType.hashCode() : 0);
        result = 31 * result + (mProductId != null ? mProductId.hashCode() : 0);
        return result;
    }

    @Override public ActionType getType() {
        return ActionType.Purchase;
    }

    public boolean isSkippedWhenPurchased() {
        return mSkippedWhenPurchased;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getProductId() {
        return mProductId;
    }

    public Action getRestrictedAction() {
        return mSubActions.get(PARAMETERS_RESTRICTED_ACTION_KEY);
    }

    public Action getCancelledAction() {
        return mSubActions.get(PARAMETERS_CANCELLED_ACTION_KEY);
    }
}
