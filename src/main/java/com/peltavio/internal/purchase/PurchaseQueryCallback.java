package com.peltavio.internal.purchase;

import com.peltavio.libs.google.Inventory;

public interface PurchaseQueryCallback {
    void onInventoryQueryFinished(final Inventory inventory);

    void onFailure();
}
