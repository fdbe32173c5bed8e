// Stand-in for Play in-app billing (IabHelper and the classes beside it), a billing service: it
// answers unpaid. Product details come from the catalog file catalog.json beside this package's
// resources; nothing is owned unless a test's own call adds a purchase.
package com.peltavio.libs.google;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private boolean mSetupDone;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The Context is ignored here, while Play's sample helper uses it in startSetup to bind to the
     * billing service.
     */
    public IabHelper(Context context) {
    }

    /** For tests only: the store now says that the product is owned. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        sOwned.put(purchase.getSku(), purchase);
    }

    /** Consumes an owned product: it is no longer owned. */
    public static synchronized boolean consume(Purchase purchase) {
        return sOwned.remove(purchase.getSku()) != null;
    }

    /**
     * Setup finishes at once, on the caller's thread and always with OK; Play's sample reports
     * only after the service connects and throws if already set up.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Always false here; Play's sample returns true and handles the purchase when the request code
     * is that of its own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        mSetupDone = false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * This never throws and never checks setup, unlike Play's sample, which throws this exception
     * while another async operation runs.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult[] result = new IabResult[1];
                final Inventory inventory = query(querySkuDetails, moreItemSkus, moreSubsSkus,
                        result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result[0], inventory);
                    }
                });
            }
        }, "IabHelper").start();
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        IabResult[] result = new IabResult[1];
        Inventory inventory = query(querySkuDetails, moreItemSkus, moreSubsSkus, result);
        listener.onQueryInventoryFinished(result[0], inventory);
    }

    private Inventory query(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
            IabResult[] result) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.mPurchaseMap.putAll(sOwned);
        }
        if (querySkuDetails) {
            List<String> asked = new ArrayList<>();
            if (itemSkus != null) {
                asked.addAll(itemSkus);
            }
            if (subsSkus != null) {
                asked.addAll(subsSkus);
            }
            try {
                JSONArray catalog = new JSONArray(readCatalog());
                for (int i = 0; i < catalog.length(); i++) {
                    SkuDetails details = new SkuDetails(catalog.getJSONObject(i).toString());
                    // An empty request yields the whole catalog, whereas Play's sample asks only
                    // for the owned SKUs plus those named.
                    if (asked.isEmpty() || asked.contains(details.getSku())) {
                        inventory.mSkuMap.put(details.getSku(), details);
                    }
                }
            } catch (IOException | JSONException e) {
                result[0] = new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.toString());
                return inventory;
            }
        }
        result[0] = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        return inventory;
    }

    private static String readCatalog() throws IOException {
        try (InputStream in = IabHelper.class.getResourceAsStream("catalog.json")) {
            if (in == null) {
                throw new IOException("no billing catalog");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
