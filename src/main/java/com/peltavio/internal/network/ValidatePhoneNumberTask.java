/*
 * Runs a phone-number validation request off the main thread with AsyncTask and passes the boolean
 * result to a callback. doInBackground calls the endpoint client with a five-second timeout value
 * and falls back to false. onPostExecute, which AsyncTask runs on the UI thread, hands the result
 * to the callback only if it has not been garbage collected.
 */
package com.peltavio.internal.network;

import android.os.AsyncTask;

import com.peltavio.internal.exception.PMRNetworkEndpointException;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.utils.log.PrimerLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Validates a phone number against the Primer endpoint in the background and
 * reports the result to a weakly held callback.
 */
public class ValidatePhoneNumberTask extends AsyncTask<Void, Void, Boolean>{
    private static final String TAG = "ValidatePhoneNumberTask";
    /**
     * Five seconds converted to 5000 milliseconds and narrowed to int for the client's timeout
     * parameter.
     */
    private static final int TIMEOUT_MILLISECONDS = (int) TimeUnit.SECONDS.toMillis(5);

    final PrimerEndpointClient mEndpointClient;
    /**
     * Held weakly so that a pending task does not keep the callback's owner alive. If the callback
     * has been collected, the result is dropped.
     */
    final WeakReference<PhoneManager.PhoneValidationCallback> callbackWeakReference;
    final JSONObject mParams;


    public ValidatePhoneNumberTask(PrimerEndpointClient endpointClient, JSONObject params, PhoneManager.PhoneValidationCallback callback) {
        this.mEndpointClient = endpointClient;
        this.callbackWeakReference = new WeakReference<>(callback);
        this.mParams = params;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        // Any failure leaves this at false, so the callback always gets a non-null result.
        boolean validationResult = false;
        try {
            validationResult = mEndpointClient.fetchPhoneValidation(mParams, TIMEOUT_MILLISECONDS);
        } catch (PMRNetworkEndpointException e) {
            PrimerLog.d(TAG, "Network exception trying to validate pin", e);
        }

        return validationResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        PhoneManager.PhoneValidationCallback callback = callbackWeakReference.get();
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
