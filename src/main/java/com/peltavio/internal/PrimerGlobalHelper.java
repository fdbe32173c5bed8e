package com.peltavio.internal;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerOptions;
import com.peltavio.PrimerUser;
import com.peltavio.callbacks.TargetingLinkCallback;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.dagger.DaggerCoreComponent;
import com.peltavio.internal.dagger.modules.CoreModule;
import com.peltavio.internal.dagger.modules.DatabaseModule;
import com.peltavio.internal.dagger.modules.PrimerModule;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.events.deliverables.ClientEvent;
import com.peltavio.internal.events.deliverables.LoginEvent;
import com.peltavio.internal.events.deliverables.LogoutEvent;
import com.peltavio.internal.events.deliverables.SignupEvent;
import com.peltavio.internal.exception.PMRRuntimeException;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.LiveEditManager;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.manager.ValidationManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.security.PrimerEncryption;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.ErrorUtils;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an internal class that provides a helper layer between the public facing API and the implementation of the
 * Primer API
 */
public class PrimerGlobalHelper {

    //****************************************************************************//
    //*************************** BEGIN STATIC MEMBERS ***************************//

    private static final String TAG = "PrimerGlobalHelper";

    public static final String HOST = "sdk-service.example";

    // The app's manifest meta-data may point the SDK at another server: its address (with port,
    // and a scheme where it isn't https), its public key, and the live-edit address.
    static final String SETTING_HOST = "com.peltavio.sdk.HOST";
    static final String SETTING_PUBLIC_KEY = "com.peltavio.sdk.PUBLIC_KEY";
    static final String SETTING_LIVE_EDIT_URL = "com.peltavio.sdk.LIVE_EDIT_URL";

    private static PrimerGlobalHelper sInstance;

    public static long sFirstActivityStartTime = 0L;
    public static long sSdkStartTime = 0L;

    /**
     * Get the singleton instance of {@link PrimerGlobalHelper}. Throws {@link PMRRuntimeException} if the
     * application has not been set.
     *
     * @return the singleton instance
     */
    public static PrimerGlobalHelper getInstance() {
        if (sInstance == null) {
            throw new PMRRuntimeException(
                    "Primer has not been initialized. Have you called Primer.init() in your Application class??");
        }

        return sInstance;
    }

    /**
     * The time is measured from sSdkStartTime, which stays 0 until a constructor runs.
     */
    public static double getDeltaSinceSdkStart() {
        return CommonUtils.calculateDurationFromStartTime(sSdkStartTime);
    }

    /**
     * sFirstActivityStartTime is never set in this class; it stays 0 unless something else assigns
     * it.
     */
    public static double getDeltaSinceActivityCreation() {
        return CommonUtils.calculateDurationFromStartTime(sFirstActivityStartTime);
    }

    //**************************** END STATIC MEMBERS ****************************//
    //****************************************************************************//

    //**************************** BEGIN INSTANCE MEMBERS ************************//

    public final Application mApp;

    CoreComponent mCoreComponent;
    CountDownLatch mInitLatch;

    @Inject
    public RemoteDataManager mRemoteDataManager;
    @Inject
    public RequiredScreenManager mRequiredScreenManager;
    @Inject
    ValidationManager mValidationManager;
    @Inject
    EventsManager mEventsManager;
    @Inject
    AttributionManager mAttributionManager;
    @Inject
    FacebookManager mFacebookManager;
    @Inject
    UserManager mUserManager;
    @Inject
    @Named("token")
    public String mToken;
    @Inject
    DeviceInfo mDeviceInfo;
    @Inject
    SessionManager mSessionManager;

    private String mLiveEditUrl;
    private long mAdvertiserIdTimeoutMillis;
    private long mLaunchCallTimeoutMillis;

    public AtomicBoolean mInitializedSuccess = new AtomicBoolean(false);

    private String mClientFontLocation = null;

    public PrimerGlobalHelper(final Application app, PrimerOptions options) {
        mApp = app;
        mAdvertiserIdTimeoutMillis = options.getAdIdTimeoutMillis();
        mLaunchCallTimeoutMillis = options.getLaunchCallTimeoutMillis();
        mClientFontLocation = options.getFontLocation();

        mToken = options.getToken();

        mLiveEditUrl = manifestSetting(SETTING_LIVE_EDIT_URL, LiveEditManager.LIVE_EDIT_URL);
        String publicKey = manifestSetting(SETTING_PUBLIC_KEY, null);
        if (publicKey != null) {
            PrimerEncryption.setPrimerPublicKey(publicKey);
        }

        // respect the log level set by the user
        int minLogLevel = options.getLogLevel();

        PrimerLog.i(TAG, "setting log level to " + minLogLevel);

        PrimerLog.setMinPriorityLevel(minLogLevel);

        // There is one count, released by BuildDagTask once the build finishes, whether it
        // succeeds or fails.
        mInitLatch = new CountDownLatch(1);

        // run our dagger compile in the background so we don't block the main thread

        DaggerCoreComponent.Builder builder = createCoreComponentBuilder(mApp, options);

        // The component is built and injected on the shared thread pool, so this constructor
        // returns before any @Inject field is set. Until BuildDagTask finishes, those fields are
        // null and every public entry point has to go through ensureInitialized() first.
        // Set before the task is submitted, so the build's logged duration starts here.
        sSdkStartTime = System.currentTimeMillis();
        new BuildDagTask(builder, app, options).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The instance is published only after the background task is queued. getInstance() can
        // therefore hand out a helper whose injected managers are still null; that is why the
        // public methods null-check them.
        sInstance = this;
    }

    public PrimerGlobalHelper(Application application, CoreComponent component, long adId, long launchTimeout) {
        mApp = application;

        // we are passing in a coreComponent that we created with a mock component so if this is for a test
        // then we can go ahead and say it's initialized
        mInitializedSuccess = new AtomicBoolean(true);

        // A latch with count zero means ensureInitialized() never blocks and simply returns the
        // true flag set above.
        mInitLatch = new CountDownLatch(0);

        mCoreComponent = component;
        // Injection runs synchronously here, so all managers exist before sInstance is published
        // below.
        mCoreComponent.inject(this);

        sInstance = this;

        mAdvertiserIdTimeoutMillis = adId;
        mLaunchCallTimeoutMillis = launchTimeout;
        mClientFontLocation = null;

        PrimerLog.setMinPriorityLevel(Log.VERBOSE);

        sSdkStartTime = System.currentTimeMillis();

    }

    /**
     * @return the app's manifest meta-data value of that name, else the built-in value.
     */
    String manifestSetting(String name, String builtIn) {
        try {
            Bundle metaData = mApp.getPackageManager().getApplicationInfo(
                    mApp.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String value = metaData == null ? null : metaData.getString(name);
            return value == null ? builtIn : value;
        } catch (PackageManager.NameNotFoundException e) {
            return builtIn;
        }
    }

    public String getLiveEditUrl() {
        return mLiveEditUrl;
    }

    DaggerCoreComponent.Builder createCoreComponentBuilder(Application app, PrimerOptions options) {
        return DaggerCoreComponent.builder()
                .coreModule(new CoreModule(mApp))
                .primerModule(new PrimerModule(manifestSetting(SETTING_HOST, HOST), options.getToken()))
                .databaseModule(new DatabaseModule(mApp));
    }

    /**
     * Our dagger magic needs to happen off of the UI thread
     */
    class BuildDagTask extends AsyncTask<Void, Void, Void> {
        final Application mApp;
        final PrimerOptions mOptions;
        DaggerCoreComponent.Builder mBuilder;

        BuildDagTask(DaggerCoreComponent.Builder componentBuilder, Application application, PrimerOptions options) {
            mApp = application;
            mOptions = options;
            mBuilder = componentBuilder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            PrimerLog.d(TAG, "BuildDagTask() - doInBackground");

            // the pool thread is shared: its priority is given back below
            int threadPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
            try {
                // raise this thread's priority so the component is built as quickly as possible
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Both build() and inject() run inside the try block. If either throws, the catch
                // below marks initialization as failed instead of the error being lost on the pool
                // thread.
                mCoreComponent = mBuilder.build();

                mCoreComponent.inject(PrimerGlobalHelper.this);

                double deltaT = CommonUtils.calculateDurationFromStartTime(sSdkStartTime);

                PrimerLog.d(TAG, "BuildDagTask() - DAG build time took " + deltaT);

                // This has to come after inject(), because mAttributionManager is only assigned by
                // the injection.
                mAttributionManager.setShouldUseAdvertiserId(mOptions.getShouldUseAdvertiserId());
                // Success is recorded only after every step above has completed without throwing.
                mInitializedSuccess.getAndSet(true);

            } catch (Throwable t) {
                mInitializedSuccess.getAndSet(false);
                PrimerLog.e(TAG, "Error initializing the Primer SDK", t);
                // attempt to report this error, but note that the token may be suspect since our build might have failed
                // so we might not be able to report this error
                ErrorUtils.sendErrorEvent(mApp, mToken, t);
            }

            // This sits outside the try block so that waiters are always released, on success or
            // failure. Without it, every caller would stall for the full 4-second timeout.
            mInitLatch.countDown();
            android.os.Process.setThreadPriority(threadPriority);
            return null;
        }
    }

    /**
     * Try to wait for our initialization to complete. If it hasn't
     * completed successfully, time out after 4 seconds. This is to prevent any possibility that we can
     * get into a blocking/deadlock situation.
     *
     * @return true if we are initialized, false otherwise
     */
    private boolean ensureInitialized() {

        // if we are already initialized, the latch will have a zero count and we can just return our boolean value
        if (mInitLatch.getCount() == 0) {
            // A count of zero means the build task has finished, or that the test constructor was
            // used, so the flag is already final.
            return mInitializedSuccess.get();

        } else {
            long startTime = System.currentTimeMillis();

            PrimerLog.d(TAG, "ensureInitialized() before await");
            try {
                // The boolean returned by await() is ignored. After a timeout, the flag is read as
                // it stands, which is false unless the build finished in the meantime. The wait is
                // capped at 4 seconds on every call while the build is still pending.
                mInitLatch.await(4, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt is logged and the thread's interrupt status restored for its caller.
                PrimerLog.e(TAG, "Error ensuring our component is initialized", e);
                Thread.currentThread().interrupt();
            } finally {
                PrimerLog.d(TAG, "init latch waited %.2f seconds", CommonUtils.calculateDurationFromStartTime(startTime));
            }

            // This may be false either because the build failed or because it is still running
            // after the timeout.
            return mInitializedSuccess.get();
        }
    }

    public CoreComponent getCoreComponent() {
        // This only warns. The component is returned anyway and is null if the build has not
        // completed.
        if (!ensureInitialized()) {
            PrimerLog.w(TAG, "getCoreComponent() SDK not initialized");
        }

        return mCoreComponent;
    }

    public Application getApp() {
        return mApp;
    }

    public long getAdvertiserIdTimeoutMillis() {
        return mAdvertiserIdTimeoutMillis;
    }

    public long getLaunchCallTimeoutMillis() {
        return mLaunchCallTimeoutMillis;
    }

    public String getClientFontLocation() {
        return mClientFontLocation;
    }

    /**
     * Handle a client determined sign up.
     * This will login the user if they aren't already logged in with this userid and then
     * schedule a {@link SignupEvent} to be reported.
     *
     * @param userId the id to associate with this user
     */
    public void handleSignup(String userId) {

        // TextUtils.isEmpty treats both null and "" as empty, so neither can sign up.
        if (TextUtils.isEmpty(userId)) {
            PrimerLog.w(TAG, "Cannot sign up a user with an empty user id");
            return;
        }

        // The empty-id check comes first, so a bad id is rejected without waiting on the init
        // latch.
        if (!ensureInitialized() || mUserManager == null) {
            PrimerLog.w(TAG, "handleSignup() SDK not initialized");
            return;
        }

        // check to see if we're already logged in with this user. if we are, we can just exit now
        PrimerUser currentUser = mUserManager.getCurrentUser();

        if (currentUser != null) {
            String loggedInUserId = currentUser.getUserId();

            // The comparison is exact and case-sensitive. Signing up again with the id that is
            // already logged in schedules no SignupEvent.
            if (loggedInUserId != null && loggedInUserId.equals(userId)) {
                PrimerLog.d(TAG, "User already logged in with user id == " + userId);
                return;
            }
        }

        // if we made it here, we're not logged in with this user, so let's log them in
        mUserManager.loginUser(userId);

        // and finally, schedule a signup event
        if (mEventsManager != null) {
            // The event is scheduled only after loginUser, so it is recorded against the new user.
            mEventsManager.schedulePrimerEvent(new SignupEvent());
        }
    }

    /**
     * Handle a client determined login. This will login the user if they aren't already logged in with
     * this userid and then schedule a {@link LoginEvent} to be reported.
     *
     * @param userId the id to associate with this user
     */
    public void handleLogIn(String userId) {
        if (TextUtils.isEmpty(userId)) {
            PrimerLog.w(TAG, "Cannot login user with an empty user id");
            return;
        }

        // The empty-id check is done before this, so invalid input never blocks on the latch.
        if (!ensureInitialized() || mUserManager == null) {
            PrimerLog.w(TAG, "handleLogIn() SDK not initialized");
            return;
        }

        // check to see if we're already logged in with this user. if we are, we can just exit now
        PrimerUser currentUser = mUserManager.getCurrentUser();

        if (currentUser != null) {
            String loggedInUserId = currentUser.getUserId();

            // If the same user id is already logged in, the method exits early with no LoginEvent,
            // so repeated calls are idempotent.
            if (loggedInUserId != null && loggedInUserId.equals(userId)) {
                PrimerLog.d(TAG, "User already logged in with user id == " + userId);
                return;
            }
        }

        // if we made it here, we're not logged in with this user, so let's log them in
        mUserManager.loginUser(userId);

        // and finally, schedule a login event
        if (mEventsManager != null) {
            // This runs after loginUser, so the event belongs to the newly logged-in user.
            mEventsManager.schedulePrimerEvent(new LoginEvent());
        }
    }

    /**
     * Handle a client determined logout.
     * This will clean up all user data and schedule a {@link LogoutEvent} to be reported.
     */
    public void handleLogout() {
        // Logout touches five managers, and all five must be present, or none of the logout steps
        // run.
        if (!ensureInitialized() || mUserManager == null ||
                mValidationManager == null ||
                mFacebookManager == null ||
                mEventsManager == null ||
                mSessionManager == null) {
            PrimerLog.w(TAG, "handleLogout() SDK not initialized");
            return;
        }

        // whether or not we actually have a logged in user, it's not a problem to clear all user data and re-create
        // the user id. Carry on with the logout operation
        mUserManager.handleLogout();
        // The user manager is reset first; the remaining managers then clear their own per-user
        // state.
        mValidationManager.handleLogout();
        mFacebookManager.handleLogout();
        // The LogoutEvent is scheduled before the session is reset by
        // mSessionManager.handleLogout().
        mEventsManager.schedulePrimerEvent(new LogoutEvent());
        mSessionManager.handleLogout();
        mRequiredScreenManager.clearData();
    }

    /**
     * Get install information describing how the user installed the app before arriving
     * in the app
     *
     * @return the {@link PrimerAttribution} with info about how the user got here
     */
    public PrimerAttribution getInstallAttribution() {
        // This returns null both when the SDK is not ready and when the manager has no
        // attribution.
        if (!ensureInitialized() || mAttributionManager == null) {
            PrimerLog.w(TAG, "getInstallAttribution() SDK not initialized");
            return null;
        }

        return mAttributionManager.getInstallAttribution();
    }

    /**
     * Get the latest info describing how the user installed the app before arriving
     * in the app. This method may be useful for deciding
     * whether conversion data may be stale in cases where a user installed the app long
     * ago but is opening the app for the first time recently
     *
     * @return the {@link PrimerAttribution} with info about how the user got here
     */
    public PrimerAttribution getLatestAttribution() {
        if (!ensureInitialized() || mAttributionManager == null) {
            PrimerLog.w(TAG, "getLatestAttribution() SDK not initialized");
            return null;
        }

        return mAttributionManager.getLatestAttribution();
    }

    /**
     * Get a targeting link asynchronously. The result will be reported back as a link string
     * via the {@link TargetingLinkCallback}
     *
     * @param targeting              the targeting string to pass
     * @param additionalParams       any additional parameters you want to send along. This can be null
     * @param targetingLinkCallback instance to notify when the operation completes
     */
    public void getTargetingLink(String targeting, JSONObject additionalParams,
                                 TargetingLinkCallback targetingLinkCallback) throws JSONException {

        if (!ensureInitialized() || mAttributionManager == null) {
            PrimerLog.w(TAG, "getTargetingLink() SDK not initialized");
            return;
        }

        JSONObject params = new JSONObject();

        params.put("targeting", targeting.toUpperCase(Locale.US));

        if (additionalParams != null) {
            // When additionalParams is null, the "additional_params" key is left out rather than
            // sent as null.
            params.put("additional_params", additionalParams);
        }

        params.put("user_properties", mUserManager.getAllUserProperties());
        params.put("token", mToken);

        // Device info and the request params are combined into one payload before the async call.
        JsonUtils.deepMerge(mDeviceInfo.getJson(), params);

        // The result arrives later through the callback; when the SDK is not ready, the callback
        // is never invoked.
        mAttributionManager.getTargetingLinkAsync(params, targetingLinkCallback);
    }

    /**
     * Get the current user that Primer recognizes right now
     */
    public PrimerUser getCurrentUser() {
        // A null return here means "not initialized", not necessarily "no user".
        if (!ensureInitialized() || mUserManager == null) {
            PrimerLog.w(TAG, "getCurrentUser() SDK not initialized");
            return null;
        }

        return mUserManager.getCurrentUser();
    }

    /**
     * Send a custom event
     *
     * @param eventName        the name of the event to send along
     * @param additionalMetaData additional unstructured data to send with this event. This can be null
     */
    public void trackEventWithName(String eventName, JSONObject additionalMetaData) {
        if (!ensureInitialized() || mEventsManager == null) {
            PrimerLog.w(TAG, "trackEventWithName() SDK not initialized");
            return;
        }

        // The name check runs after the init wait, so an empty name still waits on the latch
        // before being dropped with a warning.
        if (TextUtils.isEmpty(eventName)) {
            PrimerLog.w(TAG, "Trying to send an event with an empty name. please specify an event name");
        } else {
            mEventsManager.schedulePrimerEvent(new ClientEvent(eventName, additionalMetaData));
        }
    }

    /**
     * Append any arbitrary user properties you'd like to track along with your
     * user's events
     *
     * @param userProperties key-value store
     */
    public void appendUserProperties(Map<String, String> userProperties) {
        if (!ensureInitialized() || mUserManager == null) {
            PrimerLog.w(TAG, "appendUserProperties() SDK not initialized");
            return;
        }

        // The properties are passed straight through; null or empty maps are handled by
        // UserManager.
        mUserManager.appendUserProperties(userProperties, true);
    }

    //****************************************************************************//
    //**************************** END INSTANCE MEMBERS **************************//

}
