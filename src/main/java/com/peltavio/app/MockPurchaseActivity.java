/*
 * Stands in for a purchase screen: each button handler builds an Intent whose extras bundle
 * reports the outcome, sets it as the result with RESULT_OK and finishes. The caller therefore
 * learns success or failure from the purchase_succeed and purchase_result_response extras, never
 * from the result code.
 */
package com.peltavio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class MockPurchaseActivity extends Activity {

    private String TAG = "MockPurchaseActivity";

    /**
     * Reports a cancelled purchase: purchase_succeed false, response -1005 and a message, with no
     * item fields.
     */
    public void cancelTapped(View view) {
        Intent returnIntent = new Intent("com.example.RESULT_ACTION");
        Bundle returnBundle = new Bundle();

        Log.d(TAG, "Cancel purchase button tapped");

        returnBundle.putBoolean("purchase_succeed", false);
        returnBundle.putInt("purchase_result_response", -1005);

        returnBundle.putString("purchase_message_key", "mock cancel message from mock activity");
        returnIntent.putExtras(returnBundle);
        // RESULT_OK is set even for a cancel, so the receiver must read purchase_succeed to tell
        // outcomes apart.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    // this is caught in onActivityResult
    public void failureTapped(View view) {
        Log.d(TAG, "fail purchase button tapped");
        Intent returnIntent = new Intent("com.example.RESULT_ACTION");
        Bundle returnBundle = new Bundle();

        returnBundle.putBoolean("purchase_succeed", false);
        // Same extras as cancel, differing only in response 44 and the message text.
        returnBundle.putInt("purchase_result_response", 44);

        returnBundle.putString("purchase_message_key", "mock failure message");
        returnIntent.putExtras(returnBundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; nothing from the launching Intent is read.
        setContentView(R.layout.activity_mock_purchase);
    }

    // this is caught in onActivityResult
    public void successTapped(View view) {
        Intent returnIntent = new Intent("com.example.RESULT_ACTION");
        Bundle returnBundle = new Bundle();

        returnBundle.putBoolean("purchase_succeed", true);
        // Success uses response 0 and carries sku, type and state extras in place of the message
        // key.
        returnBundle.putInt("purchase_result_response", 0);

        returnBundle.putString("purchase_item_sku", "mock Sku from mock activity");
        returnBundle.putString("purchase_item_type", "mock item type from mock activity");
        returnBundle.putInt("purchase_item_state", 0);

        returnIntent.putExtras(returnBundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
