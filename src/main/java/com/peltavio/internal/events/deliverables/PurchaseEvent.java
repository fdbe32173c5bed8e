/*
 * Base class for purchase events. After the parent constructor prepares mJson, it copies the
 * product's SKU, title, description, price and currency code from the SkuDetails into mJson. A
 * null purchase leaves all of these keys out. A JSONException stops filling at the failing key,
 * but the event is still built.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.libs.google.SkuDetails;

import org.json.JSONException;

public abstract class PurchaseEvent extends BasePrimerEvent {
    public PurchaseEvent(String eventName, String eventType, SkuDetails purchase) {
        super(eventName, eventType);

        if (purchase != null) {
            // Add product specific properties
            try {
                // Keys are put in this order, so a failure keeps the ones already written and
                // skips the rest.
                mJson.put(EventKeys.PRODUCT_ID, purchase.getSku());
                mJson.put(EventKeys.PRODUCT_TITLE, purchase.getTitle());
                mJson.put(EventKeys.PRODUCT_DESCRIPTION, purchase.getDescription());
                mJson.put(EventKeys.PRODUCT_PRICE, purchase.getPrice());
                mJson.put(EventKeys.CURRENCY, purchase.getPriceCurrencyCode());
            } catch (JSONException e) {
                // Ignore
            }
        }
    }
}
