/*
 * Cancelled-purchase event that passes one fixed label for both type and name to PurchaseEvent,
 * along with the SKU details.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.libs.google.SkuDetails;

public class PurchaseCancelledEvent extends PurchaseEvent {

    public PurchaseCancelledEvent(SkuDetails skuDetails){
        super("PMR In-App Purchase Cancelled", "PMR In-App Purchase Cancelled", skuDetails);
    }
}
