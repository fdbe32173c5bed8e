/*
 * Runs a launch request for live edit, always as an install for a new user, and loads the first
 * screen of the returned flow before reporting to the LaunchCallback. The response is first passed
 * to the attribution and user managers, then parsed into a Flow whose first screen is prepared
 * through loadFirstScreenForFlow. A LaunchTimingEvent records success or a network endpoint
 * failure and is handed to the events manager in the finally block, whether or not a listener
 * remains. Errors are passed to onLaunchError when the listener is still reachable.
 */
package com.peltavio.internal;

import android.view.View;

import com.peltavio.internal.callbacks.LaunchCallback;
import com.peltavio.internal.events.deliverables.statistical.LaunchTimingEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.exception.PMRInitializeException;
import com.peltavio.internal.exception.PMRNetworkEndpointException;
import com.peltavio.internal.exception.PMRNoFlowDefinedException;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import org.json.JSONObject;

/**
 * Responsible for the Android-specific work to launch.
 */
public class LiveEditLaunchAsyncTask extends LaunchAsyncTask {

    public LiveEditLaunchAsyncTask(View contentView,
                            LaunchCallback listener,
                            String launchType) {
        super(contentView, null, listener, null, false);
        PrimerLog.d("LaunchAsyncTask", "LiveEditLaunchAsyncTask()");
    }

    @Override
    protected Void doInBackground(Void... voids) {

        PrimerLog.d("LaunchAsyncTask", "doInBackground() start");

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        double duration = 0;
        long startTime;

        // Stays null unless a timing event is created, and only a non-null event is scheduled in
        // finally.
        LaunchTimingEvent primerEvent = null;

        try {
            JSONObject requestJson = getLaunchParams();

            gatherAttributionData(requestJson);

            // Set after gatherAttributionData, so put() replaces any launch_type already in the
            // request and the request is always sent as an install.
            requestJson.put("launch_type","install");
            startTime = System.currentTimeMillis();

            JSONObject launchJson = mDaggerHolder.mEndpointClient.fetchLaunchJson(requestJson);

            if (launchJson == null) {
                throw new PMRInitializeException("no response from server");
            }
            // Both managers process the response before the flow is checked, so their state is
            // updated even when the launch later fails for lack of a flow.
            mDaggerHolder.mAttributionManager.handleLaunchResponse(launchJson);
            mDaggerHolder.mUserManager.processLaunchResponse(launchJson);

            duration = CommonUtils.calculateDurationFromStartTime(startTime);
            // Success timing runs from just before fetchLaunchJson to after both response
            // handlers, not from the task's start.
            primerEvent = new LaunchTimingEvent(duration, com.peltavio.internal.events.util.Status.SUCCESS);


            PrimerLog.d("LaunchAsyncTask", "after launch call. took %.2f seconds ", duration);

            // The experience type is fixed to NewUser, so only that type's flow is ever looked up.
            ExperienceType experienceTypeToShow = ExperienceType.NewUser;
            Flow flowToShow = parseFlowFromResponse(launchJson, experienceTypeToShow.getTypeString());

            PrimerLog.d("LaunchAsyncTask", "Experience Type to show == " + experienceTypeToShow);

            // A null flow and a flow with zero screen keys are both rejected before screen 0 is
            // read.
            if (flowToShow == null || flowToShow.getScreenKeys().size() < 1) {
                throw new PMRNoFlowDefinedException("No flow defined for type = " + experienceTypeToShow);
            }

            Screen screenToShow = flowToShow.getScreens().get(0);

            // The result is only logged; a false result still proceeds to onLaunchSuccess.
            boolean success = loadFirstScreenForFlow(screenToShow);

            PrimerLog.d("LaunchAsyncTask", "Images are down downloading. success == " + success);

            // Measured from mThreadStartTime for the whole task, only for the log; the scheduled
            // event keeps the shorter duration from above.
            duration = CommonUtils.calculateDurationFromStartTime(mThreadStartTime);
            PrimerLog.d("LaunchAsyncTask", "Total launch task took %.2f seconds", duration);

            LaunchCallback listener = mListenerRef.get();
            if (listener == null) {
                // Returning inside try still runs the finally block, so the timing event is
                // scheduled even when the listener has been collected.
                return null;
            }
            listener.onLaunchSuccess(launchJson, experienceTypeToShow.getTypeString(), null);
        } catch (Exception e) {
            // Only network endpoint failures create a FAILURE event, timed from mThreadStartTime.
            // Other exceptions leave primerEvent as it was: null if they occur before the SUCCESS
            // event is built, or that SUCCESS event if they occur after, such as
            // PMRNoFlowDefinedException.
            if (e instanceof PMRNetworkEndpointException) {
                duration = CommonUtils.calculateDurationFromStartTime(mThreadStartTime);
                primerEvent = new LaunchTimingEvent(duration, com.peltavio.internal.events.util.Status.FAILURE);
            }
            LaunchCallback listener = mListenerRef.get();
            if (listener == null) {
                return null;
            }
            listener.onLaunchError(e);

        } finally {
            if (primerEvent != null) {
                mDaggerHolder.mEventsManager.schedulePrimerEvent(primerEvent);
            }
        }
        return null;
    }
}
