package com.peltavio.internal.purchase;

import java.util.List;

public interface PurchaseServiceConnectionManager {
    /**
     * Create a connection to Google to be used for purchases through PeltaVio.
     * @param skuList A List of SKUs to look up in Google Play. The resulting {@link Inventory} will be returned.
     * @param callback This will be called when an {@link Inventory} has been successfully returned or a failure occurs.
     */
    void initConnection(final List<String> skuList, final PurchaseQueryCallback callback);

    void disconnect();
}
