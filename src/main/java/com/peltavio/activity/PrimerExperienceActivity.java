package com.peltavio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltavio.Primer;
import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerPurchase;
import com.peltavio.R;
import com.peltavio.callbacks.FacebookUserValidationCallback;
import com.peltavio.callbacks.PrimerValidationCallback;
import com.peltavio.callbacks.ResetPasswordCallback;
import com.peltavio.callbacks.TriggerCallback;
import com.peltavio.callbacks.UserValidationCallback;
import com.peltavio.callbacks.ValidationCallback;
import com.peltavio.internal.LaunchAsyncTask;
import com.peltavio.internal.PrimerEventBus;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.callbacks.ClientExperienceCallbacks;
import com.peltavio.internal.callbacks.LaunchCallback;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.events.deliverables.EmptyFlowStartEvent;
import com.peltavio.internal.events.deliverables.FlowSkippedEvent;
import com.peltavio.internal.events.deliverables.PermissionRequestedEvent;
import com.peltavio.internal.exception.PMRAllFlowsPausedException;
import com.peltavio.internal.exception.PMRNoFlowDefinedException;
import com.peltavio.internal.exception.PMRNoScreensInFlowException;
import com.peltavio.internal.exception.PrimerInvalidConfigurationException;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.ExperienceCallback;
import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.model.action.OpenURLAction;
import com.peltavio.internal.utils.ErrorUtils;
import com.peltavio.internal.utils.PermissionUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that hosts the Primer experience.
 * Child classes should override several abstract methods for Primer to function properly.
 */
abstract class PrimerExperienceActivity extends Activity implements PrimerValidationCallback,
        ClientExperienceCallbacks, LaunchCallback, ExperienceCallback {
    public static final String ARG_KEY_EXP_TYPE = "exp_type";
    public static final String ARG_KEY_REFRESH = "refresh";
    public static final String TAG = "PrimerExperienceActivity";

    protected final PrimerExperienceDaggerHolder mDaggerHolder = new PrimerExperienceDaggerHolder();
    final PrimerExperienceLaunchDaggerHolder mLaunchDaggerHolder = new PrimerExperienceLaunchDaggerHolder();
    Handler mHandler = new Handler(Looper.getMainLooper());
    Router mRouter;
    String mDeferredAppLinkUrlString;
    FlowManager mFlowManager;
    int mSplashResId = -1;
    private Runnable mCancelLaunchTaskRunnable;
    private ViewGroup mClientSplashContainerView;
    private ViewGroup mRouterContainerView;
    private long mSplashStartTime;
    private ExperienceManager mExperienceManager = null;
    private LaunchAsyncTask mLaunchTask = null;
    private ExperienceType mExperienceType = ExperienceType.NewUser;

    static Intent fillIntentBundle(Intent intent, ExperienceType experienceType, boolean refresh) {
        intent.putExtra(ARG_KEY_EXP_TYPE, experienceType);
        intent.putExtra(ARG_KEY_REFRESH, refresh);
        return intent;
    }

    private void notifyAttribution() {
        PrimerAttribution installAttribution =
                mDaggerHolder.mAttributionManager.getInstallAttribution();
        PrimerAttribution latestAttribution =
                mDaggerHolder.mAttributionManager.getLatestAttribution();
        // The subclass is notified only when both install and latest attribution exist. Otherwise
        // nothing is called.
        if (null != installAttribution && null != latestAttribution) {
            onAttributionDataReceived(installAttribution, latestAttribution);
        }
    }

    /**
     * Called when a Facebook sign in is attempted within a Flow.
     *
     * @param fieldData a map of the fields that have been entered by the user
     * @param callback  a callback through which the client must return the authentication status
     *                  of the user attempting to perform a Facebook sign in
     */
    @Override
    public void authenticateFacebookWithFields(
            Map<String, Object> fieldData, FacebookUserValidationCallback callback
    ) {
        PrimerLog.w(TAG, "authenticateFacebookWithFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
    }

    /**
     * Attempts to stop the Launch Async Task
     *
     * @return true if the task was actually running and has been canceled
     */
    boolean cancelLaunchTask() {
        boolean result = true;
        // Only a RUNNING task is cancelled and dropped. A PENDING task is left referenced and
        // uncancelled, and this method returns false for it.
        if (mLaunchTask != null && mLaunchTask.getStatus() == AsyncTask.Status.RUNNING) {
            PrimerLog.d(TAG, "Launch task is still running, will interrupt");
            // cancel(true) may interrupt the worker thread. The reference is cleared right after,
            // so CancelLaunchRunnable later sees null and returns early.
            mLaunchTask.cancel(true);
            mLaunchTask = null;
            PrimerLog.d(TAG, "Launch task was alive, interrupting");
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Throws if this activity is configured with the 'noHistory' flag,
     * either in the manifest or on the launching intent
     */
    void checkFlags() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // noHistory is rejected whether it comes from the manifest or from the launching
            // intent's flags.
            boolean containsNoHistoryFlagAtRuntime = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
            if ((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0 || containsNoHistoryFlagAtRuntime) {
                throw new PrimerInvalidConfigurationException("This activity has the flag 'noHistory' set to TRUE in the manifest. " +
                        "Please remove this flag or set to FALSE");
            }
        } catch (PackageManager.NameNotFoundException e) { /* do nothing */ }
    }

    /**
     * Create an intent to handle a deep link uri received from the handleDeepLink() method.
     * Default Intent ACTION is Intent.ACTION_VIEW, developers may override to change this.
     *
     * @param uri the Uri received from Primer to handle
     * @return an Intent to handle the uri
     */
    protected Intent constructDeepLinkIntentForUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    /**
     * @param router                    the Router that will be used to display UI
     * @param validationContainer       the validation view
     * @param experienceContainer       the container view to which UI screens will be added, etc
     * @param clientExperienceCallbacks the callbacks related to client / Primer interaction
     * @param primerValidationCallback  the validation callback
     * @return a new ExperienceManager
     */
    ExperienceManager createExperienceManager(Router router, View validationContainer, ViewGroup experienceContainer,
                                              ExperienceCallback clientExperienceCallbacks,
                                              PrimerValidationCallback primerValidationCallback) {
        return new ExperienceManager(router, validationContainer, experienceContainer,
                clientExperienceCallbacks, primerValidationCallback);
    }

    LaunchAsyncTask createLaunchTask(final ViewGroup container, final String experienceType, final LaunchCallback listener,
                                     final String deferredAppLinkUrlString, final boolean isLoggingIn) {
        return new LaunchAsyncTask(container, experienceType, listener, deferredAppLinkUrlString, isLoggingIn);
    }

    /**
     * This method MUST be called if you have implemented the
     * handleFields(Map<String, Object>) callback method which includes simple fields to be validated
     * by Primer and in turn not advance to the next screen until return from that call.
     *
     * @param success whether or not the handlers were successful.
     */
    @Override
    public final void fieldsHandled(boolean success) {
        if (mExperienceManager != null) {
            mExperienceManager.fieldsHandled(success);
        }
    }

    /**
     * Ths method MUST be called if you have implemented the
     * handleFields(Map<String, Object>) callback method - and have requested the Primer
     * SDK to 'validate fields' for you AND wish to override the next screen target after
     * Primer is finished validating.
     *
     * @param nextScreen              key of the screen to navigate to next
     * @param shouldClearBackstack    if true, the current screen's backstack will be cleared after this call completes
     * @param shouldAnimateTransition if true, the transition between screens will be animated
     */
    @Override
    public final void fieldsHandledAdvanceToScreen(String nextScreen, boolean shouldClearBackstack,
                                                   boolean shouldAnimateTransition) {
        if (mExperienceManager != null) {
            mExperienceManager.fieldsHandledAdvanceToScreen(nextScreen, shouldClearBackstack, shouldAnimateTransition);
        }
    }

    @Override
    public void finish() {
        PrimerLog.d(TAG, "finish() before super");
        super.finish();
    }

    /**
     * Call this method from the onClick handler of a button on a screen
     * that defined a behavior with a trigger
     *
     * @param triggerName the name of the trigger that you'd like to fire
     * @return true if Primer is handling the trigger event
     */
    protected boolean fireTrigger(String triggerName) {
        if (null != mExperienceManager) {
            return mExperienceManager.fireTrigger(triggerName);
        }
        return false;
    }

    /**
     * Called during onCreate() to inflate the proper splash layout for Primer to add to the view hierarchy
     *
     * @return the layoutResId that should be used to populate the splash view
     */
    protected abstract int getSplashLayoutResId();

    /**
     * Primer calls this method whenever a deep link trigger is fired
     *
     * @param deepLinkAction the deep link action to handle that contains the desired target url string
     */
    @Override
    public void handleDeepLink(OpenURLAction deepLinkAction) {
        String urlString = deepLinkAction.getUrlString();
        // A null or empty URL ends the experience without launching anything.
        if (TextUtils.isEmpty(urlString)) {
            if (null != mLaunchDaggerHolder.mRequiredScreenManager) {
                mLaunchDaggerHolder.mRequiredScreenManager.clearData();
            }
            handlePrimerComplete();
        } else {
            // Dynamic variables are substituted only when the URL contains any. Otherwise the
            // string is used as given.
            String outgoingURLString = DynamicVariableManager.hasVariables(urlString) ?
                    mDaggerHolder.mDynamicVariableManager.discloseVariables(urlString) : urlString;
            Intent intent = constructDeepLinkIntentForUri(outgoingURLString);

            // are there any activities available to handle our deep link uri?
            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
            int infosSize = resolveInfos.size();
            if (infosSize < 1) {
                PrimerLog.d(TAG, "No Activities or BroadcastReceivers hooked up for" +
                        " intent %s. Will complete", intent);
                if (null != mLaunchDaggerHolder.mRequiredScreenManager) {
                    mLaunchDaggerHolder.mRequiredScreenManager.clearData();
                }
                handlePrimerComplete();
            } else {
                // yes there is at least one activity available which can handle our uri,
                // send off web intent
                PrimerLog.d(TAG, "At least one Activity is resolved for deep link intent %s." +
                        " Will call startActivity()", intent);
                startActivity(intent);

                // if we're supposed to close our intent, do so now
                if (deepLinkAction.shouldCloseSelf()) {
                    if (null != mLaunchDaggerHolder.mRequiredScreenManager) {
                        mLaunchDaggerHolder.mRequiredScreenManager.clearData();
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Override this method to be informed of any error within the ExperienceManager.
     * <p/>
     * We recommend that developers log any errors reported here and finish their PrimerActivity.
     *
     * @param error the error that occurred within the ExperienceManager
     */
    @Override
    public void handleExperienceError(ExperienceError error) {
        PrimerLog.e(TAG, "Error in the Primer Experience. %s", error);
        handlePrimerComplete();
    }

    /**
     * Primer calls this method when an end-user reaches the last page of a flow.
     */
    @Override
    public void handleExperienceFinished() {
        PrimerLog.d(TAG, "Experience has finished");
        // Completion is signalled before the required-screen data is cleared, the reverse of the
        // order used in handleDeepLink().
        handlePrimerComplete();
        if (null != mLaunchDaggerHolder.mRequiredScreenManager) {
            mLaunchDaggerHolder.mRequiredScreenManager.clearData();
        }
    }

    /**
     * Called with the fields collected during completion of a Flow.
     *
     * @param fieldData a map of the fields and values collected during completion of
     *                  a Flow on a mobile device. Map<primer_field_key, Object>
     */
    @Override
    public void handleFields(Map<String, Object> fieldData) {
        PrimerLog.w(TAG, "handleFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
    }

    protected abstract void handlePrimerComplete();

    /**
     * Called when a purchase is requested from within a Flow.
     * <p/>
     * Use this method to kick off your platform's in-app purchase API
     *
     * @param purchaseInfo contains information needed to perform a purchase
     *                     within the Primer context
     */
    @Override
    public void handlePurchaseRequested(PrimerPurchase purchaseInfo) {
        PrimerLog.w(TAG, "handlePurchaseRequested() Developer should override this method" +
                " and provide implementation as suggested in the Primer documentation.");
    }

    /**
     * Called when a trigger is fired from within a Flow.
     *
     * @param triggerName     the name of the trigger that was fired from clicking an onScreenBehavior
     * @param triggerCallback the callback through which the client must return a TriggerBehavior
     */
    @Override
    public void handleTrigger(String triggerName, TriggerCallback triggerCallback) {
        PrimerLog.w(TAG, "handleTrigger() Developer should override this method and" +
                " provide implementation.");
    }

    /**
     * Called when a log in is attempted from a Login screen.
     *
     * @param fieldData the fields and values of the Login screen
     * @param callback  a callback through which the client must return the result of the log in
     */
    @Override
    public void logInWithFields(Map<String, Object> fieldData, UserValidationCallback callback) {
        PrimerLog.w(TAG, "logInWithFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
    }

    /**
     * Any activity result from an intent fired by Primer will be delegated
     * to appropriate Primer classes for handling. For example, upon a
     * Facebook login being attempted, results are delegated to
     * the Facebook callback manager
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase handling is tried first. The Facebook callback manager gets the result only if
        // the purchase manager did not consume it, and the base class only if neither did.
        if (mDaggerHolder.mPurchaseManager != null &&
                mDaggerHolder.mPurchaseManager.handledOnActivityResult(requestCode, resultCode, data)) {
            // the purchase manager handled it
        } else if (mDaggerHolder.mFacebookManager != null && mDaggerHolder.mFacebookManager.getCallbackManager() != null &&
                mDaggerHolder.mFacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, data)) {
            // the facebook manager handled our callback
            PrimerLog.d(TAG, "onActivityResult(). Facebook's callbackManager handled the activity result");
        } else {
            // let the base class handle it
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called with the cached attribution data when both install and latest data are available.
     *
     * @param installData data from the first run of the application on the device
     * @param latestData  data from the latest run of the application on the device, this may be the same
     *                    as Install Data if the application has only ever been run for the first time
     */
    @Override
    public void onAttributionDataReceived(PrimerAttribution installData, PrimerAttribution latestData) {
    }

    @Override
    public void onBackPressed() {
        PrimerLog.d(TAG, "onBackPressed()");

        // cancel the launch task
        boolean canceledLaunchTask = cancelLaunchTask();
        // A true result only means a RUNNING task was cancelled. A task that is pending or
        // finished gives false here, and back handling then falls through to the ExperienceManager
        // check below.
        if (canceledLaunchTask) {
            super.onBackPressed();
            return;
        }

        if (null == mExperienceManager || !mExperienceManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Should be called by subclasses before their own onCreate() logic e.g.
     * `super.onCreate(savedInstanceState);`
     *
     * @param savedInstanceState the savedInstanceState bundle saved after the event fired
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before any other work, so the deltas reported in flow events measure from the
        // very start of onCreate.
        PrimerGlobalHelper.sFirstActivityStartTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        PrimerLog.d(TAG, "onCreate(). savedInstanceState = %s", savedInstanceState);

        checkFlags();

        // obtain layout resource to use for our splash layout
        mSplashResId = getSplashLayoutResId();

        // -1 is the field's initial value. Any negative id returned by the subclass is treated as
        // unconfigured, and the activity finishes before any injection or view setup.
        if (mSplashResId < 0) {
            PrimerLog.e(TAG, "Primer misconfiguration. Please provide splash screen resource id by" +
                    " implementing getSplashLayoutResId()");
            finish();
            return;
        }

        CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();

        // determine whether or not the flows should be skipped
        boolean shouldSkipFlows = shouldBypassPresentation(coreComponent);

        // if so, skip all flows and return
        if (shouldSkipFlows) {
            handlePrimerComplete();
            return;
        }

        // otherwise, proceed with presenting flow UI
        boolean preparedForPresentation = prepareForPresentation(coreComponent, savedInstanceState);

        if (!preparedForPresentation) {
            PrimerLog.w(TAG, "onCreate(). Unable to prepare for presentation.");
            handlePrimerComplete();
            return;
        }

        showScreens();
    }

    /**
     * Should be called by subclasses before their own onDestroy() logic e.g.
     * `super.onDestroy();`
     * <p/>
     * Takes care of cleaning up our resources
     */
    @Override
    protected void onDestroy() {
        if (mDaggerHolder.mPurchaseManager != null) {
            mDaggerHolder.mPurchaseManager.handleOnDestroy();
        }

        if (mDaggerHolder.mSessionManager != null) {
            // Resetting this lets the next activity instance in the same session perform its first
            // launch call again.
            mDaggerHolder.mSessionManager.didPerformFirstLaunchCallInThisSession = false;
        }
        mCancelLaunchTaskRunnable = null;
        mRouterContainerView = null;
        super.onDestroy();
        PrimerLog.d(TAG, "onDestroy() after super");
    }

    /*
        =================================
        implementation of LaunchCallback
     */

    /**
     * called if there was a problem with the launch network call
     */
    @Override
    public void onLaunchError(Throwable error) {
        PrimerLog.e(TAG, error, "Launch Error :: ", error);

        // make sure we're not finishing before we try and perform any actions on our views
        if (isFinishing()) {
            PrimerLog.d(TAG, "Activity is finishing. Don't try and start experience");
            return;
        }

        /*
            notify any interested third party listeners about attribution
         */
        notifyAttribution();

        if (error instanceof PMRNoFlowDefinedException) {
            double sinceActivityStart = PrimerGlobalHelper.getDeltaSinceActivityCreation();
            double sinceSdkStart = PrimerGlobalHelper.getDeltaSinceSdkStart();

            // PMRNoScreensInFlowException is checked inside the PMRNoFlowDefinedException branch,
            // so it must be a subtype of it. This order separates an empty flow from a missing
            // flow; swapping the checks would send every no-screens error to the skipped-flow
            // event.
            if (error instanceof PMRNoScreensInFlowException) {
                PMRNoScreensInFlowException noScreensError = (PMRNoScreensInFlowException) error;
                EmptyFlowStartEvent emptyFlowStartEvent = new EmptyFlowStartEvent(noScreensError.getFlow(), sinceActivityStart, sinceSdkStart);
                mDaggerHolder.mEventsManager.schedulePrimerEvent(emptyFlowStartEvent);
                PrimerLog.w(TAG, "The desired flow does not contain any screens (empty flow)");
            }
            else { // no flow defined
                FlowSkippedEvent flowSkippedEvent = new FlowSkippedEvent(null, sinceActivityStart, sinceSdkStart);
                mDaggerHolder.mEventsManager.schedulePrimerEvent(flowSkippedEvent);
                PrimerLog.w(TAG, "JSON does not contain a flow for the given experience type");
            }

            // Dereferenced without a null check here and on lines 530 and 555, unlike
            // handleDeepLink(). This assumes shouldBypassPresentation() injected
            // mLaunchDaggerHolder before any launch callback could arrive.
            mLaunchDaggerHolder.mRequiredScreenManager.clearData();
            handlePrimerComplete();
        } else if (error instanceof PMRAllFlowsPausedException) {
            PrimerLog.w(TAG, "Response from Primer does not contain Flows or Screens. Will end Primer experience");
            mDaggerHolder.mRemoteDataManager.clearData();
            mLaunchDaggerHolder.mRequiredScreenManager.clearData();
            handlePrimerComplete();
        } else {
            // determine what time we are allowed to begin actually starting the experience,
            // whether we wait the difference between the min time and what we have been showing
            // or if we should show immediately when we have exceeded the min
            long elapsedTime = System.currentTimeMillis() - mSplashStartTime;
            // mSplashStartTime is set only in showScreens() when a launch call starts. If it is
            // still 0, elapsedTime is the full epoch time and no wait is applied.
            long waitTime = 0;
            // Keeps the splash on screen for at least MIN_SPLASH_DISPLAY_TIME_MILLIS. For example,
            // with a minimum of 2000 ms and 700 ms already elapsed, the start is delayed by 1300
            // ms. Once the minimum has passed, waitTime stays 0 and the runnable is posted at
            // once.
            if (elapsedTime < AbstractPrimerActivity.MIN_SPLASH_DISPLAY_TIME_MILLIS) {
                waitTime = AbstractPrimerActivity.MIN_SPLASH_DISPLAY_TIME_MILLIS - elapsedTime;
            }

            /*
                here we delay until the minimum splash display time has passed
             */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // skip if the activity is finishing
                    if (isFinishing()) {
                        PrimerLog.d(TAG, "Activity is finishing. Don't try and start experience");
                        return;
                    }

                    // start at the pending required screen, if there is one
                    String activeScreenKey = mLaunchDaggerHolder.mRequiredScreenManager.shouldShowRequiredScreen() ?
                            mLaunchDaggerHolder.mRequiredScreenManager.getPendingScreenKey() : null;
                    // On a generic launch error the experience is always started as NewUser,
                    // whatever mExperienceType was, possibly resuming at a pending required
                    // screen.
                    startExperience(ExperienceType.NewUser.getTypeString(), activeScreenKey);
                }
            }, waitTime);
        }
    }

    /**
     * called when the Launch data has been fully processed and CoreData is ready to be built
     *
     * @param response    the fully processed JSON object returned from the launch call
     * @param type        a string describing the type of experience being started
     * @param screenToUse a screen key to navigate to in lieu of the first screen in the current flow
     */
    @Override
    public void onLaunchSuccess(JSONObject response, String type, String screenToUse) {
        // flip over to the main thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // skip if the activity is finishing
                if (isFinishing()) {
                    PrimerLog.d(TAG, "Activity is finishing. Don't try and start experience");
                    return;
                }

                // hand the launch response to the interested managers
                try {
                    // A JSONException from the flow manager is only logged. The session, remote
                    // data and validation managers still receive the response, and the experience
                    // still starts.
                    mFlowManager.handleLaunchResponse(response);
                } catch (JSONException e) {
                    PrimerLog.e(TAG, "Error with flow manager parsing full response", e);
                }
                mDaggerHolder.mSessionManager.handleLaunchResponse(response);
                mDaggerHolder.mRemoteDataManager.handleLaunchResponse(System.currentTimeMillis(), response.toString());
                mDaggerHolder.mValidationManager.handleLaunchResponse(response);

                // notify any interested third party listeners about attribution
                notifyAttribution();

                startExperience(type, screenToUse);
            }
        });

        // remove the splash
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // skip if the activity is finishing
                if (isFinishing()) {
                    return;
                }

                mClientSplashContainerView.setVisibility(View.GONE);
            }
        }, ExperienceManager.sTransitionDuration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // No null check, unlike the other delegations. This assumes permissions are only requested
        // after prepareForPresentation() created mExperienceManager.
        mExperienceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PrimerLog.d(TAG, "onRestoreInstanceState() after super");
        if (mExperienceManager != null) {
            mExperienceManager.restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PrimerLog.d(TAG, "onSaveInstanceState() after super");
        if (mExperienceManager != null) {
            mExperienceManager.saveInstanceState(outState);
        }
    }

    /**
     * Called when a screen is displayed.
     *
     * @param screenKey   the key of the displayed screen
     * @param triggerKeys the triggers of the displayed screen
     */
    @Override
    public void onScreenDisplayed(String screenKey, List<String> triggerKeys) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrimerLog.d(TAG, "onStart() after super");

        if (mExperienceManager != null) {
            PrimerEventBus.getBus().register(mExperienceManager);
        }
    }

    @Override
    protected void onStop() {
        PrimerLog.d(TAG, "onStop() before super");

        // unregister may throw when mExperienceManager is null or was never registered, for
        // example when onCreate returned early. Both cases are swallowed so onStop still
        // completes.
        try {
            PrimerEventBus.getBus().unregister(mExperienceManager);
        } catch (IllegalArgumentException | NullPointerException e) {
            // ignored
        }

        // should we cancel the current launch task??
        cancelLaunchTask();

        // remove our cancel task runnable
        mHandler.removeCallbacks(mCancelLaunchTaskRunnable);

        super.onStop();
    }

    /**
     * @param coreComponent      the current {@link CoreComponent}
     * @param savedInstanceState the savedInstanceState bundle, may be null
     * @return true if the presentation layer was prepared successfully
     */
    boolean prepareForPresentation(CoreComponent coreComponent, Bundle savedInstanceState) {
        // make sure our dagger holder is set up
        try {
            // Any Throwable during injection is reported and turned into a false return. onCreate
            // then calls handlePrimerComplete() instead of crashing.
            coreComponent.inject(mDaggerHolder);
        } catch (Throwable t) {
            PrimerLog.e(TAG, "Failed to Initialize SDK. Exception thrown trying to create/inject our" +
                    " worker members");
            ErrorUtils.sendErrorEvent(
                    this, PrimerGlobalHelper.getInstance().mToken, t
            );
            return false;
        }

        // setup the global picasso instance that we use..
        Picasso.with(getApplicationContext());

        // Created before refreshLaunchData() can post it. Until this point the runnable is null,
        // which is why removeCallbacks is only ever called defensively.
        mCancelLaunchTaskRunnable = new CancelLaunchRunnable();

        // pull out the flow type and set it for later use
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ARG_KEY_EXP_TYPE)) {
                // A missing key keeps the NewUser default. A present key with a null value would
                // leave mExperienceType null.
                mExperienceType = (ExperienceType) extras.getSerializable(ARG_KEY_EXP_TYPE);
            }

            if (extras.containsKey(Primer.INTENT_EXTRA_KEY_DEFERRED_APP_LINK_URL_STRING)) {
                Object deferredAppUrlLink = extras.get(Primer.INTENT_EXTRA_KEY_DEFERRED_APP_LINK_URL_STRING);
                if (deferredAppUrlLink instanceof String) {
                    mDeferredAppLinkUrlString = (String) deferredAppUrlLink;
                }
            }
        }

        // inform our purchase manager that we are ready
        mDaggerHolder.mPurchaseManager.handleOnCreate();

        // an automatic experience type falls back to the new user experience
        if (ExperienceType.Automatic == mExperienceType) {
            mExperienceType = ExperienceType.NewUser;
        }

        // content view has not been set yet
        setContentView(R.layout.primer_activity_container);

        // locate our containers
        mRouterContainerView = (ViewGroup) findViewById(R.id.controller_container);
        mClientSplashContainerView = (FrameLayout) findViewById(R.id.splashContainer);

        // inflate the client splash view into the container
        getLayoutInflater().inflate(mSplashResId, mClientSplashContainerView, true);

        View contextContainer = findViewById(R.id.validation);

        // if we are within the session delay,
        // use our savedInstanceState bundle during our Router construction
        boolean useSavedInstanceState = mDaggerHolder.mSessionManager.isWithinSessionDelay();

        if (useSavedInstanceState) {
            PrimerLog.d(TAG, "We are within our session delay, therefore we will use the" +
                    " savedInstanceState when constructing the Router == %s", savedInstanceState);
        } else {
            PrimerLog.d(TAG, "We have exceeded our session delay, we will not use the" +
                    " savedInstanceState bundle when creating the Router");
        }

        // attach our router
        mRouter = Conductor.attachRouter(this, mRouterContainerView,
                useSavedInstanceState ? savedInstanceState : null);

        // make sure we can create our ExperienceManager
        try {
            mExperienceManager = createExperienceManager(mRouter, contextContainer, mRouterContainerView,
                    this, this);
        } catch (Throwable t) {
            PrimerLog.e(TAG, "Failed to Initialize SDK. ExperienceManager and its dependents failed to" +
                    " instantiate");
            ErrorUtils.sendErrorEvent(
                    this,
                    PrimerGlobalHelper.getInstance().mToken,
                    t
            );
            return false;
        }

        // Reads the flow manager from the global component, not from mDaggerHolder. This is only
        // reached after injection succeeded.
        mFlowManager = PrimerGlobalHelper.getInstance().getCoreComponent().getFlowManager();
        return true;
    }

    @Override
    public final void purchaseCancelled() {
        if (mExperienceManager != null) {
            mExperienceManager.handlePurchaseCancelled();
        }
    }

    @Override
    public final void purchaseComplete() {
        if (mExperienceManager != null) {
            mExperienceManager.handlePurchaseComplete();
        }
    }

    @Override
    public final void purchaseFailed(String errorMessage, int responseCode) {
        if (mExperienceManager != null) {
            mExperienceManager.handlePurchaseFailed(errorMessage, responseCode);
        }
    }

    /**
     * Called when a password reset is requested from within a Flow.
     *
     * @param fieldData a map of the fields and their values
     * @param callback  a callback through which the client must provide the result of the attempted
     *                  password reset action
     */
    @Override
    public void recoverPasswordsWithFields(Map<String, Object> fieldData, ResetPasswordCallback callback) {
        PrimerLog.w(TAG, "recoverPasswordsWithFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
    }

    /*
        starts the launch call and schedules its cancellation after the timeout
     */
    void refreshLaunchData() {
        long timeoutMilliseconds = PrimerGlobalHelper.getInstance().getLaunchCallTimeoutMillis();
        PrimerLog.d(TAG, "refreshLaunchData() - using timeout milliseconds == %d ", timeoutMilliseconds);

        // should we cancel the current launch task??
        cancelLaunchTask();

        //setup the task
        mLaunchTask = createLaunchTask(mRouterContainerView, mExperienceType.getTypeString(),
                this, mDeferredAppLinkUrlString, this instanceof AbstractPrimerWithUserActivity
        );

        // execute the task concurrently so that we do not block the UI thread!!
        mLaunchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // cancel runner may not be created yet
        mHandler.removeCallbacks(mCancelLaunchTaskRunnable);
        mHandler.postDelayed(mCancelLaunchTaskRunnable, timeoutMilliseconds);
    }

    /**
     * Requests the given runtime permissions and records an event for each of them.
     *
     * @param permissionTypes Array of permissions from the manifest.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissionTypes) {
        PermissionUtils.requestPermission(this, permissionTypes);
        // One event is scheduled per requested permission, regardless of what the user grants.
        for (String permission : permissionTypes) {
            mDaggerHolder.mEventsManager.schedulePrimerEvent(new PermissionRequestedEvent(permission));
        }
    }

    /**
     * @param coreComponent the current {@link CoreComponent}
     * @return true if the flows should be skipped
     */
    boolean shouldBypassPresentation(CoreComponent coreComponent) {
        // Defaults to true, so a null component or a failed injection skips the flows. The
        // subclass decision is only asked after a successful injection.
        boolean shouldSkipFlows = true;
        // if our component exists, we need to attempt to create dependents
        if (coreComponent == null) {
            PrimerLog.e(TAG, "Failed to Initialize SDK. CoreComponent is was not created successfully");
        } else {
            // inject our dependents into their placeholders for later use
            try {
                coreComponent.inject(mLaunchDaggerHolder);
            } catch (Throwable t) {
                PrimerLog.e(TAG, "Failed to Initialize SDK. Exception thrown trying to create/inject our" +
                        " launch members");
                ErrorUtils.sendErrorEvent(this, PrimerGlobalHelper.getInstance().mToken, t);
                return shouldSkipFlows;
            }

            shouldSkipFlows = shouldSkipPrimerExperience();
        }
        return shouldSkipFlows;
    }

    /**
     * Should implementer determine if flows should be skipped.
     * <p/>
     * Flow Skipping could be determined by any criteria your app sees necessary - whether a specific
     * session object does not exist/is not valid, or a token does not exist/is not valid - Primer
     * does not care. The developer should be making the determination here, then tell Primer
     * if it should begin its flows or not.
     *
     * @return true if Primer Flows should be skipped and therefore not shown on screen, false if they should be shown
     */
    protected abstract boolean shouldSkipPrimerExperience();

    /**
     * Shows a dialog with optional positive and negative buttons that dismiss it.
     *
     * @param title              the title of the dialog to show
     * @param message            the message of the dialog to show
     * @param positiveButtonText the text of the positive button to show, null if none
     * @param negativeButtonText the text of the negative button to show, null if none
     */
    @Override
    public void showDialog(String title, String message, String positiveButtonText,
                           String negativeButtonText) {
        // build alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        // show dialog
        builder.create().show();
    }

    /**
     * if we are supposed to call launch data each time, we start there no matter what
     * else we find what screen they are supposed to see and deliver them there
     */
    void showScreens() {
        // if our router has some state information, it has been recreated
        // we should not call launch data and instead recreate our view states
        if (mRouter.getBackstackSize() > 0) {
            PrimerLog.d(TAG, "onCreate(). Our Router was recreated from state, and we are within our" +
                    " session delay. We will not perform a launch call");
        } else {
            boolean shouldRefreshLaunchData = mDaggerHolder.mSessionManager
                    .shouldPerformLaunchCall();
            if (shouldRefreshLaunchData) {
                // apply the view covering the screen
                mClientSplashContainerView.setVisibility(View.VISIBLE);
                mSplashStartTime = System.currentTimeMillis();
                refreshLaunchData();
            } else {
                String activeScreenKey = mLaunchDaggerHolder.mRequiredScreenManager
                        .shouldShowRequiredScreen() ?
                        mLaunchDaggerHolder.mRequiredScreenManager.getPendingScreenKey()
                        : null;
                mExperienceManager.startCachedExperience(mExperienceType.getTypeString(), activeScreenKey);
            }
        }
    }

    /**
     * Implement this method to handle a Sign Up screen.
     *
     * @param fieldData a map of the fields and values entered by the users during the user sign up process
     *                  keys: primer field key
     *                  values: value provided by user for field
     * @param signUpCallback a callback through which the client must return the result
     *                       of the user registration
     */
    @Override
    public void signUpWithFields(Map<String, Object> fieldData, UserValidationCallback signUpCallback) {
        PrimerLog.w(TAG, "signUpWithFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
    }

    /**
     * Starts the experience and stops the pending launch cancellation.
     *
     * @param type        the experience type
     * @param screenToUse the screen to start our experience at
     */
    void startExperience(String type, String screenToUse) {
        PrimerLog.d(TAG, "startExperience(). will try and show experience %s with screenKey %s ",
                type, screenToUse);

        // cancel runner may not be created yet
        mHandler.removeCallbacks(mCancelLaunchTaskRunnable);

        mExperienceManager.startExperience(type, screenToUse, true);
    }

    /**
     * Opens the OS settings screen of this application, where the user can enable permissions.
     */
    @Override
    public void startInstalledAppDetailsActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These flags keep the settings screen out of this app's back stack and the recents list
        // once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * This method is used to handle non-PII single fields and determine data (i.e. valid/invalid data)
     * before allowing a user to advance to the next screen.
     *
     * @param fieldData a map of the fields and their values as requested by the flow
     * @param callback  a callback through which the client must provide the results of the validation
     */
    @Override
    public void validateFields(Map<String, Object> fieldData, ValidationCallback callback) {
        PrimerLog.w(TAG, "validateFields() Developer should override this method and" +
                " provide implementation as suggested in the Primer documentation.");
        // The default submits null at once so the flow is not left waiting for a validation
        // result.
        callback.submit(null);
    }

    /**
     * Called with the fields of a screen that is being closed.
     *
     * @param fieldData a map of the fields and values being dismissed
     */
    @Override
    public void willCloseWithFields(Map<String, Object> fieldData) {

    }

    /**
     * Implements a simple Runnable to cancel the LaunchAsyncTask
     */
    private class CancelLaunchRunnable implements Runnable {

        public CancelLaunchRunnable() {

        }

        @Override
        public void run() {
            PrimerLog.d(TAG, "CancelLaunchRunnable - run()");
            if (mLaunchTask == null) {
                PrimerLog.d(TAG, "CancelLaunchRunnable - run() - Task is null");
                return;
            }

            PrimerLog.d(TAG, "CancelLaunchRunnable - run() - Task current status is == " +
                    mLaunchTask.getStatus());

            // only cancel if the launch task actually exists and has not yet completed
            if (mLaunchTask.getStatus() == AsyncTask.Status.RUNNING) {
                PrimerLog.d(TAG, "Launch thread is still running, will interrupt");
                mLaunchTask.cancel(true);
            }
        }
    }
}
