/*
 * Sends a launch request and pulls one live-edit token out of the attribution parameters in the
 * response, reporting the token or the failure to a weakly held callback. The constructor builds a
 * new View from the given context to pass to the parent LaunchAsyncTask. doInBackground builds the
 * request with getLaunchParams and gatherAttributionData, fetches the launch JSON through the
 * holder's endpoint client and maps it with PrimerAttributionMapper. Any exception on that path,
 * including a missing response, attribution or token, is routed to onLiveEditLaunchError.
 */
package com.peltavio.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerAttributionMapper;
import com.peltavio.internal.exception.NoAttributionInLaunchException;
import com.peltavio.internal.exception.PMRInitializeException;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Responsible for the Android-specific work to retrieve a token
 * used for Live Edit.
 *
 */
@Deprecated
public class LiveEditGetTokenLaunchTask extends LaunchAsyncTask {

    // Interface to parent activity's callback function onLiveEditLaunchSuccess
    private final WeakReference<LiveEditGetTokenLaunchCallback> mListenerRef;


    /**
     * Both methods are invoked from inside doInBackground, on whatever thread runs it. An
     * exception thrown by onLiveEditLaunchSuccess is caught by the same handler and passed to
     * onLiveEditLaunchError.
     */
    public interface LiveEditGetTokenLaunchCallback {
        void onLiveEditLaunchSuccess(String token);

        void onLiveEditLaunchError(Throwable error);
    }

    public LiveEditGetTokenLaunchTask(Context activityContext, LiveEditGetTokenLaunchCallback listener) {
        super(new View(activityContext), null, null, null, true);
        // Held weakly so this task does not keep the listener reachable; once it is collected, a
        // token is only logged and errors are dropped.
        mListenerRef = new WeakReference<>(listener);
        PrimerLog.d("LaunchAsyncTask", "LiveEditGetTokenLaunchTask()");

    }
    @Override
    protected Void doInBackground(Void... voids) {

        PrimerLog.d("LaunchAsyncTask", "doInBackground() start");

        // Raises the priority of whichever thread is executing this method, not just this task.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        try {
            JSONObject requestJson = getLaunchParams();

            gatherAttributionData(requestJson);

            double launchDuration;
            // The clock starts after attribution gathering, so launchDuration covers only
            // fetchLaunchJson and is used only for the log line.
            long startTime = System.currentTimeMillis();

            JSONObject launchJson = mDaggerHolder.mEndpointClient.fetchLaunchJson(requestJson);

            if (launchJson == null) {
                throw new PMRInitializeException("no response from server");
            }

            launchDuration = CommonUtils.calculateDurationFromStartTime(startTime);
            PrimerLog.d("LaunchAsyncTask", "after launch call. took %.2f seconds ", launchDuration);

            PrimerAttribution primerAttribution = PrimerAttributionMapper.fromJsonObject(launchJson, true);
            String token;

            // A null mapping result and a result with null parameters are both reported as the
            // same NoAttributionInLaunchException.
            if (primerAttribution == null || primerAttribution.getParameters() == null) {
                throw new NoAttributionInLaunchException();
            }

            JSONObject json = primerAttribution.getParameters();

            // "send.token" wins over "return.token": with both present as "a" and "b" the token is
            // "a"; with only "return.token" it is "b"; with neither it is null, and null or ""
            // both throw below.
            token = json.optString("send.token", json.optString("return.token", null));
            if (TextUtils.isEmpty(token)) {
                throw new NoAttributionInLaunchException("No token found in attribution data");
            }

            LiveEditGetTokenLaunchCallback listener = mListenerRef.get();
            if (listener == null) {
                PrimerLog.d("LaunchAsyncTask", "callback is null. Activity must be gone");
            } else {
                PrimerLog.d("LaunchAsyncTask", "Received token in launch response");
                listener.onLiveEditLaunchSuccess(token);
            }

        } catch (Exception e) {
            // Every failure above ends here, so the callback sees the original exception type,
            // such as PMRInitializeException or NoAttributionInLaunchException.
            PrimerLog.e("LaunchAsyncTask", "Exception with live edit launch task", e);
            LiveEditGetTokenLaunchCallback listener = mListenerRef.get();
            if (listener != null) {
                listener.onLiveEditLaunchError(e);
            }

        }
        return null;
    }
}
