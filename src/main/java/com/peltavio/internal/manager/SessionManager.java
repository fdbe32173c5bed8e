/*
 * Decides when the app should make a launch call to refresh configuration, using times and delays
 * persisted in a SessionDataStore. Delays are read from the store at construction and on
 * resetSession, and handleLaunchResponse replaces them with the values from each launch response.
 * shouldPerformLaunchCall combines the last successful launch time, whether this is the first
 * Primer activity start in the process, and the launch delay cap. The class also records the first
 * dispatched launch, the last background time and the skip-install flag.
 */
package com.peltavio.internal.manager;

import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.session.SessionDataStore;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SessionManager implements PrimerActivityLifecycleHandler.ApplicationActivityListener {

    static final String TAG = "SessionManager";

    // 2 hour default
    private static final int DEFAULT_LAUNCH_DELAY_SECONDS = 60 * 60 * 2;

    static final String LAUNCH_RESPONSE_SESSION_DELAY_KEY = "session_delay";
    static final String LAUNCH_RESPONSE_LAUNCH_DELAY_KEY = "session_delay_cap";

    /**
     * 7,200 seconds gives 7,200,000 ms; the session default of 900 seconds gives 900,000 ms.
     */
    static final long DEFAULT_LAUNCH_DELAY_MILLISECONDS = TimeUnit.SECONDS.toMillis(DEFAULT_LAUNCH_DELAY_SECONDS);

    private static final int DEFAULT_SESSION_DELAY_SECONDS = 60 * 15;
    static final long DEFAULT_SESSION_DELAY_MILLISECONDS = TimeUnit.SECONDS.toMillis(DEFAULT_SESSION_DELAY_SECONDS);

    private final SessionDataStore mSessionDataStore;
    private final PrimerActivityLifecycleHandler mPrimerActivityLifecycleHandler;
    long mSessionLaunchDelayMilliseconds;
    long mSessionDelayMilliseconds;
    /**
     * Marked volatile so a change made on one thread is seen on others without locking. It is set
     * only by the first dispatched install launch and cleared by logout or reset.
     */
    public volatile boolean didPerformFirstLaunchCallInThisSession = false;


    public SessionManager(SessionDataStore sessionDataStore, PrimerActivityLifecycleHandler primerActivityLifecycleHandler) {
        mSessionDataStore = sessionDataStore;
        mSessionStartTime = System.currentTimeMillis();
        mPrimerActivityLifecycleHandler = primerActivityLifecycleHandler;
        initSessionDelays();
    }

    /**
     * A stored value of zero or less falls back to the default. Example: 0 session delay seconds
     * becomes 900, which gives 900,000 ms.
     */
    private void initSessionDelays() {
        int sessionDelaySeconds = mSessionDataStore.getSessionDelaySeconds();
        if ( sessionDelaySeconds <= 0 ) {
            // set default
            sessionDelaySeconds = DEFAULT_SESSION_DELAY_SECONDS;
        }
        mSessionDelayMilliseconds = TimeUnit.SECONDS.toMillis(sessionDelaySeconds);

        int sessionLaunchDelay = mSessionDataStore.getSessionLaunchDelaySeconds();
        if ( sessionLaunchDelay <= 0 ) {
            // set default
            sessionLaunchDelay = DEFAULT_LAUNCH_DELAY_SECONDS;
        }
        mSessionLaunchDelayMilliseconds = TimeUnit.SECONDS.toMillis(sessionLaunchDelay);
    }

    /**
     * The first-launch time is written only while none is stored, so later dispatches keep the
     * original install-launch time.
     */
    public void handleLaunchCallDispatched() {
        PrimerLog.d(TAG, "handleLaunchCallDispatched()");
        // if we haven't performed our install launch, treat this as the install launch call
        boolean didFirstLaunchCall = hasPerformedInstallLaunchCall();
        if ( !didFirstLaunchCall ) {
            mSessionDataStore.storeFirstLaunchDispatched(System.currentTimeMillis());
            didPerformFirstLaunchCallInThisSession = true;
        }
    }

    /**
     * optInt supplies the default when a key is absent or not numeric. Each value is stored for
     * later processes and cached for this one exactly as received; only initSessionDelays replaces
     * zero or negative values with defaults.
     */
    public void handleLaunchResponse(JSONObject launchResponseJson) {
        mSessionDataStore.storeLastSuccessfulLaunch(System.currentTimeMillis());

        final int backendSessionDelay = launchResponseJson.optInt(LAUNCH_RESPONSE_SESSION_DELAY_KEY, DEFAULT_SESSION_DELAY_SECONDS);
        mSessionDataStore.storeSessionDelaySeconds(backendSessionDelay);

        final int backendLaunchDelayCap = launchResponseJson.optInt(LAUNCH_RESPONSE_LAUNCH_DELAY_KEY, DEFAULT_LAUNCH_DELAY_SECONDS);
        mSessionDataStore.storeSessionLaunchDelaySeconds(backendLaunchDelayCap);

        // update cached values
        mSessionDelayMilliseconds = TimeUnit.SECONDS.toMillis(backendSessionDelay);
        mSessionLaunchDelayMilliseconds = TimeUnit.SECONDS.toMillis(backendLaunchDelayCap);
    }

    public void handleLogout() {
        // Logout clears the skip-install flag and the in-process first-launch flag, but keeps the
        // stored launch times.
        mSessionDataStore.setShouldSkipInstallLaunch(false);
        didPerformFirstLaunchCallInThisSession = false;
    }

    public boolean hasPerformedInstallLaunchCall() {
        return mSessionDataStore.getFirstLaunchDispatchTime() > 0;
    }

    public boolean hasSuccessfulLaunchInfo() {
        return mSessionDataStore.getLastSuccessfulLaunch() > 0;
    }

    /**
     * @return whether the time since the last successful launch is below the launch delay
     */
    public boolean isWithinSessionDelay() {
        // Compares against the launch delay cap, not mSessionDelayMilliseconds. Example: a last
        // success one hour ago with the default cap gives 3,600,000 < 7,200,000, so true; three
        // hours ago gives 10,800,000, so false.
        final long timeSinceLastLaunch = System.currentTimeMillis() - mSessionDataStore.getLastSuccessfulLaunch();

        final boolean isWithinSessionDelay = timeSinceLastLaunch < mSessionLaunchDelayMilliseconds;
        return isWithinSessionDelay;
    }

    /**
     * Three cases, checked in order. With no successful launch recorded (a time below 1) it
     * returns true. With a successful launch but this being the first Primer activity start in the
     * process, it also returns true. Otherwise it returns true only when the time since the last
     * success has reached the launch delay cap.
     */
    public boolean shouldPerformLaunchCall() {

        boolean shouldRefreshData = false;

        final long lastSuccessfulLaunchTime = mSessionDataStore.getLastSuccessfulLaunch();
        if ( lastSuccessfulLaunchTime < 1 ) {

            // if have no successful launch info, the user hasn't completed an initial app launch
            shouldRefreshData = true;
            PrimerLog.d(TAG, "shouldPerformLaunchCall() - we don't have a successful launch yet. Returning true");

        } else {

            // no matter how long it has been since the last launch (ie: greater than their session delay)
            // there should always be fresh configuration data when the PrimerActivity is started
            // for the first time

            final boolean isFirstTimePrimerStart = mPrimerActivityLifecycleHandler.isFirstTimePrimerStart();
            if ( isFirstTimePrimerStart ) {

                // if they've killed the app and have successfully launched before, we should refresh
                // data when a new task is created (PrimerActivity)
                shouldRefreshData = true;
                PrimerLog.d(TAG, "shouldPerformLaunchCall() - we have launched before, but this is the first " +
                        "time the PrimerActivity was started in this process. We should refresh data");

            } else {

                // if this is NOT the first time a PrimerActivity is being started after an app launch, that means
                // this is a 2nd, 3rd, etc PrimerActivity. So, we follow the actual session logic

                PrimerLog.d(TAG, "shouldPerformLaunchCall() - This is NOT the first time starting a " +
                        "PrimerActivity in this task.. checking the session delay...");
                // Computed only for the log messages; the decision comes from
                // isWithinSessionDelay, which reads the clock again.
                final long timeSinceLastLaunch = System.currentTimeMillis() - lastSuccessfulLaunchTime;

                if ( !isWithinSessionDelay() ) {
                    shouldRefreshData = true;
                    PrimerLog.d(TAG, "shouldPerformLaunchCall() - timeSinceLastLaunch %d exceeds the launch delay threshold of %d milliseconds. returning true", timeSinceLastLaunch, mSessionLaunchDelayMilliseconds);
                } else {
                    // do not refresh data
                    PrimerLog.d(TAG, "shouldPerformLaunchCall() - timeSinceLastLaunch %d is within our launch delay threshold of %d milliseconds. returning false", timeSinceLastLaunch, mSessionLaunchDelayMilliseconds);
                }

            }

        }


        return shouldRefreshData;
    }

    long mSessionStartTime = 0;
    long mLastBackgroundTime = 0;


    @Override
    public void onAppForegrounded() {
        PrimerLog.d(TAG, "onAppForegrounded()");
    }

    @Override
    public void onAppBackgrounded() {
        PrimerLog.d(TAG, "onAppBackgrounded()");
        // Only recorded here; clearSessionDate resets it to 0.
        mLastBackgroundTime = System.currentTimeMillis();
    }


    public boolean shouldSkipInstallLaunch() {
        return mSessionDataStore.shouldSkipInstall();
    }

    public void setShouldSkipInstallLaunch(boolean shouldSkipInstallLaunch) {
        mSessionDataStore.setShouldSkipInstallLaunch(shouldSkipInstallLaunch);
    }

    /**
     * Returns the same store flag as shouldSkipInstallLaunch.
     */
    public boolean shouldSkipInstallLaunchType() {
        return mSessionDataStore.shouldSkipInstall();
    }

    /**
     * Clears persisted data first and then re-reads the delays, so any delay the cleared store no
     * longer reports above zero falls back to its default.
     */
    public void resetSession() {
        clearSessionDate();
        mSessionStartTime=0;
        didPerformFirstLaunchCallInThisSession = false;
        initSessionDelays();
    }

    public void clearSessionDate() {
        mSessionDataStore.clearData();
        mLastBackgroundTime = 0;
    }
}
