/*
 * Restricted-purchase event that carries only the product keys PurchaseEvent sets, under one fixed
 * name and type.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.libs.google.SkuDetails;

public class PurchaseRestrictedEvent extends PurchaseEvent {
    public PurchaseRestrictedEvent(SkuDetails purchase) {
        super("PMR In-App Purchase Restricted", "PMR In-App Purchase Restricted", purchase);
    }
}
