/*
 * Answers a running flow's hand-offs for the demo app. Sign-up, log-in, password recovery and
 * Facebook sign-in go to the FirebaseUserManager that DemoApplication holds. Fields, triggers and
 * purchases each open a helper activity under their own request code, and onActivityResult turns
 * that activity's extras back into the matching SDK call. A finished flow opens UTestActivity and
 * closes this one.
 */
package com.peltavio.app;

import android.content.Intent;
import android.os.Bundle;

import com.peltavio.PrimerPurchase;
import com.peltavio.activity.AbstractPrimerWithUserActivity;
import com.peltavio.callbacks.FacebookUserValidationCallback;
import com.peltavio.callbacks.ResetPasswordCallback;
import com.peltavio.callbacks.TriggerCallback;
import com.peltavio.callbacks.UserValidationCallback;

import java.util.Map;

/**
 * The demo app's experience activity. Where the flow hands fields, a trigger or a purchase to
 * the app, DivergeFlowActivity and MockPurchaseActivity give the answer; sign-in goes to the
 * app's user manager.
 */
public class ClientLaunchActivity extends AbstractPrimerWithUserActivity {

    /**
     * These request codes tell onActivityResult which hand-off a result answers, so they must stay
     * distinct.
     */
    static final int REQUEST_FIELDS = 1;
    static final int REQUEST_TRIGGER = 2;
    static final int REQUEST_PURCHASE = 3;
    // MockPurchaseActivity's response code for a cancelled purchase
    private static final int PURCHASE_CANCELLED = -1005;

    /**
     * Held from handleTrigger until the REQUEST_TRIGGER result arrives, then cleared so the
     * callback is answered only once.
     */
    private TriggerCallback mTriggerCallback;

    /**
     * The cast holds because DemoApplication creates a FirebaseUserManager in onCreate and returns
     * it as its validation callback.
     */
    private FirebaseUserManager userManager() {
        return (FirebaseUserManager) DemoApplication.getInstance().getValidationCallback();
    }

    @Override
    protected int getSplashLayoutResId() {
        return R.layout.splash_screen;
    }

    @Override
    protected String getCurrentUserId() {
        return userManager().getCurrentUserId();
    }

    @Override
    protected void handlePrimerComplete(String userId) {
        startActivity(new Intent(this, UTestActivity.class));
        // finish takes this activity off the back stack once UTestActivity has been started.
        finish();
    }

    @Override
    public void signUpWithFields(Map<String, Object> fields, UserValidationCallback callback) {
        userManager().signUpWithFields(fields, callback);
    }

    @Override
    public void logInWithFields(Map<String, Object> fields, UserValidationCallback callback) {
        userManager().logInWithFields(fields, callback);
    }

    @Override
    public void recoverPasswordsWithFields(Map<String, Object> fields,
            ResetPasswordCallback callback) {
        userManager().recoverPasswordsWithFields(fields, callback);
    }

    @Override
    public void authenticateFacebookWithFields(Map<String, Object> fields,
            FacebookUserValidationCallback callback) {
        userManager().handleFacebookUserWithFields(this, fields, callback);
    }

    @Override
    public void handleFields(Map<String, Object> fieldData) {
        startActivityForResult(new Intent(this, DivergeFlowActivity.class), REQUEST_FIELDS);
    }

    @Override
    public void handleTrigger(String triggerName, TriggerCallback triggerCallback) {
        mTriggerCallback = triggerCallback;
        startActivityForResult(new Intent(this, DivergeFlowActivity.class), REQUEST_TRIGGER);
    }

    @Override
    public void handlePurchaseRequested(PrimerPurchase purchaseInfo) {
        startActivityForResult(new Intent(this, MockPurchaseActivity.class), REQUEST_PURCHASE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data or no extras, an empty Bundle stands in, and its getters return false, null
        // and 0. A helper closed without an answer therefore reports fields failed or a trigger
        // unhandled. A purchase becomes a failure with a null message and code 0, since 0 is not
        // the cancel code.
        Bundle answer = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (requestCode == REQUEST_FIELDS) {
            // A "screen" extra moves the flow to that screen with its replace and animate flags.
            // Without one, the fields are only marked handled or not.
            String screen = answer.getString("screen");
            if (screen != null) {
                fieldsHandledAdvanceToScreen(screen, answer.getBoolean("replace"),
                        answer.getBoolean("animate"));
            } else {
                fieldsHandled(answer.getBoolean("success"));
            }
        } else if (requestCode == REQUEST_TRIGGER && mTriggerCallback != null) {
            mTriggerCallback.handled(answer.getBoolean("success"));
            mTriggerCallback = null;
        } else if (requestCode == REQUEST_PURCHASE) {
            // Success is checked first, then the cancel code. Any other answer is a failure that
            // carries the message key and the response code.
            if (answer.getBoolean("purchase_succeed")) {
                purchaseComplete();
            } else if (answer.getInt("purchase_result_response") == PURCHASE_CANCELLED) {
                purchaseCancelled();
            } else {
                purchaseFailed(answer.getString("purchase_message_key"),
                        answer.getInt("purchase_result_response"));
            }
        } else {
            // This branch takes other request codes, and also a trigger result that has no pending
            // callback.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
