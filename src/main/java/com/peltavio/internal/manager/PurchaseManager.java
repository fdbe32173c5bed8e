/*
 * Wraps an IabHelper to run in-app billing setup, inventory queries and purchase-update broadcasts
 * for one Application. handleOnCreate must run first: it builds the helper only when the billing
 * AIDL classes load, and once setup succeeds it registers a receiver for purchase updates. Every
 * inventory result, whether from a caller's query or from a broadcast-triggered refresh, goes
 * through handleInventoryResult. That method notifies the registered listeners and caches the
 * inventory that getCurrentInventory and doesOwnSku read. handleOnDestroy unregisters the receiver
 * and disposes the helper, and handledOnActivityResult forwards activity results so the helper can
 * finish purchase flows.
 */
package com.peltavio.internal.manager;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.peltavio.internal.purchase.PurchaseQueryCallback;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.google.IabBroadcastReceiver;
import com.peltavio.libs.google.IabHelper;
import com.peltavio.libs.google.IabResult;
import com.peltavio.libs.google.Inventory;
import com.peltavio.libs.google.Purchase;

import java.util.LinkedList;
import java.util.List;

public class PurchaseManager implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "PurchaseManager";

    public interface InventoryReceivedListener {
        void onInventoryReceived(Inventory inventory);
    }

    /**
     * Listeners receive each successful inventory in the order they were registered. A null
     * listener is ignored, and adding the same listener twice makes it fire twice, because a list
     * is used rather than a set.
     */
    private List<InventoryReceivedListener> mInventoryListeners = new LinkedList<InventoryReceivedListener>();
    public void addInventoryListener(InventoryReceivedListener listener) {
        if (null != listener) {
            mInventoryListeners.add(listener);
        }
    }


    public void removeInventoryListener(InventoryReceivedListener listener) {
        if (null != listener) {
            mInventoryListeners.remove(listener);
        }
    }

    // The helper object
    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            handleInventoryResult(result, inventory);
        }
    };

    /**
     * Shared sink for all inventory results. It returns early when mHelper is null or the result
     * failed, so in those cases neither the listeners nor the cached inventory change. Listeners
     * run before mCurrentInventory is assigned, so getCurrentInventory called from inside a
     * listener still returns the previous inventory.
     */
    private void handleInventoryResult(IabResult result, Inventory inventory) {
        PrimerLog.d(TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) {
            return;
        }
        // Is it a failure?
        if (result.isFailure()) {
            PrimerLog.w(TAG, "Failed to query inventory: " + result);
            return;
        }

        PrimerLog.d(TAG, "Query inventory was successful.");

        for ( InventoryReceivedListener listener : mInventoryListeners) {
            listener.onInventoryReceived(inventory);
        }

        mCurrentInventory = inventory;
    }

    Inventory mCurrentInventory;

    public Inventory getCurrentInventory() {
        return mCurrentInventory;
    }

    /**
     * Returns false until an inventory has been cached. After that it returns true only when the
     * cached inventory holds a purchase for sku whose purchase state is 0; any other state counts
     * as not owned.
     */
    public boolean doesOwnSku(String sku) {
        boolean ownSku = false;
        if ( null != mCurrentInventory ) {
            Purchase purchase = mCurrentInventory.getPurchase(sku);
            if ( null != purchase && purchase.getPurchaseState() == 0) {
                ownSku = true;
            }
        }
        return ownSku;
    }

    private Application mApp;
    /**
     * Only stores the application; billing is not touched until handleOnCreate runs.
     */
    public PurchaseManager(Application app) {
        super();
        mApp = app;
    }

    /*
     * Purchasing Methods
     */

    public void handleOnCreate() {
        // Create the helper, passing it our context
        if ( isIInAppBillingServiceClassInClassPath() ) {
            // Helper setup is asynchronous and the listener below runs later, which is why it
            // rechecks mHelper and mApp before registering the receiver.
            PrimerLog.d(TAG, "attempting to initialize the IAB helper");

            mHelper = new IabHelper(mApp);
            PrimerLog.d(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    PrimerLog.d(TAG, "IAB Setup finished. Success = " + result.isSuccess());
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        PrimerLog.w(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null || null == mApp) {
                        return;
                    }

                    // Dynamically register for broadcast messages about updated purchases.
                    mBroadcastReceiver = new IabBroadcastReceiver(PurchaseManager.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    mApp.registerReceiver(mBroadcastReceiver, broadcastFilter);
                }
            } );
        } else {
            PrimerLog.w(TAG, "In App Billing AIDL (and classes) not found on classpath. Did you add the AIDL file? ");
        }
        PrimerLog.d(TAG, "handle onCreate ");
    }

    public void handleOnDestroy() {
        // The receiver is unregistered before the helper is disposed, so broadcasts stop
        // triggering inventory queries before teardown.
        release();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
        }
        PrimerLog.d(TAG, "handle on destroy called");
    }

    /**
     * Returns true only when a helper exists and claimed the result; false tells the caller to
     * handle the activity result itself.
     */
    public boolean handledOnActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        PrimerLog.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            PrimerLog.d(TAG, "onActivityResult handled by IABUtil.");
            handled = true;
        }
        return handled;
    }

    /**
     * All three AIDL classes (the interface, Stub and Stub$Proxy) must load, and the first one
     * that fails ends the check with false. NoClassDefFoundError is caught along with
     * ClassNotFoundException because a class can be found yet still fail to link.
     */
    public boolean isIInAppBillingServiceClassInClassPath() {
        boolean classIsInClasspath = true;
        try{
            Class.forName("com.android.vending.billing.IInAppBillingService");
            Class.forName("com.android.vending.billing.IInAppBillingService$Stub");
            Class.forName("com.android.vending.billing.IInAppBillingService$Stub$Proxy");
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            PrimerLog.w(TAG, "IInAppBillingService.aidl is not included in clients app");
            classIsInClasspath = false;
        }
        return classIsInClasspath;
    }

    /**
     * Calls back onFailure when there is no helper or setup is not done. Otherwise the result
     * first passes through handleInventoryResult, so listeners and the cache update before the
     * callback gets onInventoryQueryFinished or onFailure.
     */
    public void queryInventoryAsync(List<String> productIds, List<String> subscriptionIds, final PurchaseQueryCallback callback) {
        if (mHelper == null) {
            PrimerLog.w(TAG, "IAB helper is not set up yet, unable to query");
            callback.onFailure();
        } else {
            if ( mHelper.isSetupDone()) {
                try {
                    mHelper.queryInventoryAsync(true, productIds, subscriptionIds, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            handleInventoryResult(result, inv);
                            if ( result.isSuccess()) {
                                callback.onInventoryQueryFinished(inv);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // When another helper operation is already running, the exception is only
                    // logged.
                    PrimerLog.w(TAG, "Error querying inventory. Another async operation in progress.");
                }
            } else {
                PrimerLog.w(TAG, "Error querying inventory. Iab is setup failed.");
                callback.onFailure();
            }
        }
    }

    /**
     * Same checks and result routing as queryInventoryAsync, but it calls the helper's
     * queryInventory variant.
     */
    public void queryInventory(List<String> productIds, List<String> subscriptionIds, final PurchaseQueryCallback callback) {
        if (mHelper == null) {
            PrimerLog.w(TAG, "IAB helper is not set up yet, unable to query");
            callback.onFailure();
        } else {
            if ( mHelper.isSetupDone()) {
                try {
                    mHelper.queryInventory(true, productIds, subscriptionIds, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            handleInventoryResult(result, inv);
                            if ( result.isSuccess()) {
                                callback.onInventoryQueryFinished(inv);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    PrimerLog.w(TAG, "Error querying inventory. Another async operation in progress.");
                }
            } else {
                PrimerLog.w(TAG, "Error querying inventory. Iab setup failed, can't query");
                callback.onFailure();
            }
        }
    }

    // Unregisters the purchase update receiver
    public void release() {
        // Android throws IllegalArgumentException for a receiver that is not registered, for
        // example when setup never succeeded. Here it is logged and ignored, so release can be
        // called more than once.
        PrimerLog.d(TAG, "release() - unregistering receiver");
        try {
            mApp.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            PrimerLog.d(TAG, "exception unregistering receiver.. nbd", e);
        }
    }

    IabBroadcastReceiver mBroadcastReceiver;

    // Notifies us that we received a broadcast, so we should query the purchases.
    @Override
    public void receivedBroadcast() {
        // Refreshes through mGotInventoryListener, so a broadcast updates the cache and listeners
        // but reaches no caller callback. If a query is already in progress, this refresh is
        // skipped.
        if ( mHelper != null ) {
            PrimerLog.d(TAG, "Received broadcast notification. Querying inventory.");
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                PrimerLog.w(TAG, "Error querying inventory. Another async operation in progress.");
            }
        }

    }
}
