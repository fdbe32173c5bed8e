/*
 * Sets up the billing helper, queries the inventory and consumes each owned purchase before
 * finishing. Each step runs in the callback of the step before it.
 */
package com.peltavio.app;

import android.app.Activity;
import android.os.Bundle;

import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.google.IabHelper;
import com.peltavio.libs.google.IabResult;
import com.peltavio.libs.google.Inventory;
import com.peltavio.libs.google.Purchase;

/**
 * Consumes every owned purchase, then returns RESULT_OK, or RESULT_CANCELED when the store
 * could not be asked.
 */
public class ClientPurchaseActivity extends Activity {

    private static final String TAG = "ClientPurchaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IabHelper helper = new IabHelper(this);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup ends here with RESULT_CANCELED, and the inventory is never
                // queried.
                if (result.isFailure()) {
                    finishWith(RESULT_CANCELED);
                    return;
                }
                try {
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isFailure()) {
                                finishWith(RESULT_CANCELED);
                                return;
                            }
                            // An empty inventory skips the loop; either way, RESULT_OK follows the
                            // loop.
                            for (Purchase purchase : inventory.getAllPurchases()) {
                                PrimerLog.d(TAG, "consuming " + purchase.getSku());
                                IabHelper.consume(purchase);
                            }
                            finishWith(RESULT_OK);
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Thrown when the helper will not start the query because another asynchronous
                    // operation is running. It is handled like a failed query.
                    finishWith(RESULT_CANCELED);
                }
            }
        });
    }

    /**
     * The result code is set before finish so the calling activity receives it. No result Intent
     * is attached.
     */
    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
