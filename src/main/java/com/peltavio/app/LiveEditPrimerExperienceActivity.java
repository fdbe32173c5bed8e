package com.peltavio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerPurchase;
import com.peltavio.activity.PrimerExperienceDaggerHolder;
import com.peltavio.app.controllers.EmptyFlowController;
import com.peltavio.callbacks.FacebookUserValidationCallback;
import com.peltavio.callbacks.PrimerValidationCallback;
import com.peltavio.callbacks.ResetPasswordCallback;
import com.peltavio.callbacks.TriggerCallback;
import com.peltavio.callbacks.UserValidationCallback;
import com.peltavio.callbacks.ValidationCallback;
import com.peltavio.internal.LiveEditLaunchAsyncTask;
import com.peltavio.internal.PrimerEventBus;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.callbacks.LaunchCallback;
import com.peltavio.internal.conductor.controller.SplashScreenController;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.events.deliverables.PermissionRequestedEvent;
import com.peltavio.internal.exception.PMRNoFlowDefinedException;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.ExperienceCallback;
import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.LiveEditManager;
import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.action.OpenURLAction;
import com.peltavio.internal.utils.ErrorUtils;
import com.peltavio.internal.utils.PermissionUtils;
import com.peltavio.internal.utils.liveedit.RefreshFlowLiveEditMessage;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is used for launching the Primer Experiences within the LiveEdit Demo App.
 */
public final class LiveEditPrimerExperienceActivity extends Activity implements
        PrimerValidationCallback, LaunchCallback, ExperienceCallback {

    public static final String TAG = "LiveEditPrimerExperienceActivity";
    static final long LAUNCH_RETRY_DELAY_MILLIS = 5000;

    /**
     * This is the dagger holder that is injected with the dependencies needed for constructing
     * the Primer Experience Manager within the Activity.
     */
    final PrimerExperienceDaggerHolder mDaggerHolder = new PrimerExperienceDaggerHolder();


    /**
     * Manages the connection to LiveEdit.
     */
    LiveEditManager mLiveEditManager;

    /**
     * This is the Handler that we can use within the Activity to run code on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A router used for attaching Controllers to the screen
     */
    Router mRouter;

    /**
     * Our container view that will hold the content that is shown to the user. This container view
     * will have content shown on top of it later, but if we need it at a later time we can retrieve it.
     */
    private ViewGroup mRouterContainerView;

    /**
     * The FrameLayout that will hold onto the inflated client splash view.
     */
    private ViewGroup mClientSplashContainerView;

    /**
     * The Flow Manager that will be caching and storing information about the flows pulled down
     * from the install launch call
     */
    private FlowManager mFlowManager;

    /* The FirebaseUserManager reference
     */
    private FirebaseUserManager mFirebaseUserManager;

    /**
     * Layout id of the splash screen.
     */
    private final int mSplashResId = R.layout.splash_screen;

    private ExperienceManager mExperienceManager = null;

    /**
     * This is the AsyncTask used to launch the Primer Experience. In this activity we will
     * check for the ability to cancel this task, including from a back and from the
     * Activity being destroyed.
     */
    private LiveEditLaunchAsyncTask mLaunchTask = null;

    LiveEditRefreshWatcher mLiveEditRefreshWatcher = new LiveEditRefreshWatcher();

    @Override
    public void authenticateFacebookWithFields(Map<String, Object> allFieldsMap,
                                               FacebookUserValidationCallback callback) {
        mFirebaseUserManager.handleFacebookUserWithFields(this, allFieldsMap, callback);
    }

    /**
     * Returns true only when a launch task existed and was still RUNNING; a pending or finished
     * task is left alone and false is returned. The field is cleared after cancel so a later call
     * does not cancel the same task twice.
     */
    boolean cancelLaunchTask() {
        if (mLaunchTask == null || mLaunchTask.getStatus() != AsyncTask.Status.RUNNING) {
            return false;
        }
        PrimerLog.d(TAG, "Launch task is still running, will interrupt");
        mLaunchTask.cancel(true);
        mLaunchTask = null;
        PrimerLog.d(TAG, "Launch task was alive, interrupting");
        return true;
    }

    void gotoMainActivity() {
        Intent intent = new Intent(LiveEditPrimerExperienceActivity.this,
                LiveEditMainActivity.class);
        // CLEAR_TASK with CLEAR_TOP drops this activity and anything above the main activity;
        // finish() also ends this one explicitly.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void handleDeepLink(OpenURLAction deepLinkAction) {
        Intent intent;

        String url = deepLinkAction.getUrlString();
        if (url == null) {
            gotoMainActivity();
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // Dynamic variables in the URL are substituted before parsing; a URL without variables
            // is used as is.
            intent.setData(Uri.parse(DynamicVariableManager.hasVariables(url) ?
                    mDaggerHolder.mDynamicVariableManager.discloseVariables(url) : url));

            // If no installed activity can handle the URL, startActivity would fail, so the user
            // is sent back to the main activity instead.
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            boolean isIntentSafe = activities.size() > 0;
            if (!isIntentSafe) {
                gotoMainActivity();
            } else {
                // CLEAR_TASK only takes effect together with NEW_TASK, which is not set here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                if (deepLinkAction.shouldCloseSelf()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void handleExperienceError(ExperienceError experienceError) {
        PrimerLog.e(TAG, "Error in the Primer Experience. %s", experienceError);
    }

    @Override
    public void handleExperienceFinished() {
        gotoMainActivity();
    }

    @Override
    public void handleFields(Map<String, Object> fieldValues) {

    }

    @Override
    public void handlePurchaseRequested(PrimerPurchase purchaseInfo) {
        // Any purchase request is reported as completed at once, without a real purchase flow.
        mExperienceManager.handlePurchaseComplete();
    }

    @Override
    public void handleTrigger(String trigger, TriggerCallback callback) {
        // Every trigger is reported as handled.
        callback.handled(true);
    }

    @Override
    public void logInWithFields(Map<String, Object> allFieldsMap, UserValidationCallback callback) {
        mFirebaseUserManager.logInWithFields(allFieldsMap, callback);
    }

    /**
     * The purchase manager gets the result first and, if it consumes it, Facebook and super never
     * see it; otherwise Facebook's callback manager gets the next chance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is handing off the onActivityResult for purchase request. Any item bought will show
        // up here so we need to hand this off to Primer before any other callbacks.
        if (mDaggerHolder.mPurchaseManager != null) {
            if (mDaggerHolder.mPurchaseManager.handledOnActivityResult(requestCode, resultCode, data)) {
                return;
            }

        }
        // Pass on the activity result to the helper for handling with Facebook
        if (mDaggerHolder.mFacebookManager.getCallbackManager() != null
                && mDaggerHolder.mFacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode,
                data)) {
            PrimerLog.d(TAG, "onActivityResult(). Facebook's callbackManager handled the activity result");
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttributionDataReceived(PrimerAttribution installAttribution,
                                          PrimerAttribution latestAttribution) {
        if (installAttribution != null) {
            PrimerLog.d(TAG, "Received install attribution == " + installAttribution);
        }

        if (latestAttribution != null) {
            PrimerLog.d(TAG, "Received latest attribution == " + latestAttribution);
        }
    }

    @Override
    public void onBackPressed() {
        PrimerLog.d(TAG, "onBackPressed()");
        // Make sure to cancel the launch task if needed
        if (cancelLaunchTask()) {
            // In case back is pressed while doing a launch, we just finish the Activity.
            super.onBackPressed();
            return;
        }

        // Before doing the regular Back Press, give the Experience Manager the opportunity to do
        // anything else that it needs to.
        if (mExperienceManager != null && mExperienceManager.handleBackPress()) {
            // Return, because we don't want to further process the back press
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.primer_activity_container);

        final CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();

        // Without a CoreComponent nothing can be injected, so the activity stays on the bare
        // container and every later setup step, including the LiveEdit connection, is skipped.
        if (coreComponent == null) {
            PrimerLog.e(TAG, "Failed to Initialize SDK. CoreComponent was not created successfully");
            Toast.makeText(this, "There was an Error with Primer. Unable to show flows",
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            coreComponent.inject(mDaggerHolder);
        } catch (Throwable exception) {
            PrimerLog.e(TAG, "Failed to construct the ExperienceManager and its dependents",
                    exception);
            ErrorUtils.sendErrorEvent(this, PrimerGlobalHelper.getInstance().mToken, exception);
            Toast.makeText(this, "There was an Error with Primer. Unable to show flows",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The application's validation callback is cast to FirebaseUserManager; the login,
        // sign-up, reset and validation callbacks below all rely on this cast having succeeded.
        mFirebaseUserManager = (FirebaseUserManager) DemoApplication.getInstance()
                .getValidationCallback();

        mFlowManager = PrimerGlobalHelper.getInstance().getCoreComponent().getFlowManager();
        PrimerEventBus.getBus().register(mFlowManager);

        PrimerEventBus.getBus().register(mLiveEditRefreshWatcher);

        mLiveEditManager = new LiveEditManager(mHandler, mDaggerHolder);

        mRouterContainerView = (ViewGroup) findViewById(R.id.controller_container);

        mClientSplashContainerView = (FrameLayout) findViewById(R.id.splashContainer);

        mClientSplashContainerView.setVisibility(View.VISIBLE);
        getLayoutInflater().inflate(R.layout.splash_screen, mClientSplashContainerView, true);

        View validationView = findViewById(R.id.validation);
        // The router is attached with savedInstanceState so its controllers can be restored after
        // recreation.
        mRouter = Conductor.attachRouter(this, mRouterContainerView, savedInstanceState);

        mDaggerHolder.mPurchaseManager.handleOnCreate();

        // If the ExperienceManager cannot be built, the error is reported and shown, but the
        // LiveEdit connection below is still opened.
        try {
            mExperienceManager = new ExperienceManager(mRouter, validationView,
                    mRouterContainerView, this, this);
            PrimerEventBus.getBus().register(mExperienceManager);
            // Ask the SDK to pull down all of the launch data; the experience is started once
            // the launch succeeds.
            refreshLaunchData();
        } catch (Exception exception) {
            PrimerLog.e(TAG, "Failed to construct the ExperienceManager and its dependents",
                    exception);
            ErrorUtils.sendErrorEvent(this, PrimerGlobalHelper.getInstance().mToken, exception);
            Toast.makeText(this, "There was an Error with Primer. Unable to show flows",
                    Toast.LENGTH_LONG).show();
        }

        mLiveEditManager.connectToLiveEdit();
    }

    @Override
    protected void onDestroy() {
        if (mDaggerHolder.mPurchaseManager != null) {
            mDaggerHolder.mPurchaseManager.handleOnDestroy();
        }

        // Unregister from the event bus to ensure that we don't continue receiving events
        try {
            // Unregistering may throw when onCreate returned early and these objects were never
            // registered; those exceptions are swallowed so the rest of the teardown still runs.
            // No ExperienceManager was registered when its construction failed.
            if (mExperienceManager != null) {
                PrimerEventBus.getBus().unregister(mExperienceManager);
            }

            PrimerEventBus.getBus().unregister(mLiveEditRefreshWatcher);

            PrimerEventBus.getBus().unregister(mFlowManager);

        } catch (IllegalArgumentException | NullPointerException e) {
        }

        // Notify the LiveEdit manager that it is being destroyed, so it can do cleanup
        if (mLiveEditManager != null) {
            mLiveEditManager.handleOnDestroy();
        }

        // Cancelling here stops a running launch from delivering its callback after the views are
        // gone.
        cancelLaunchTask();
        mRouterContainerView = null;
        mClientSplashContainerView = null;
        super.onDestroy();
    }

    @Override
    public void onLaunchError(final Throwable exception) {
        PrimerLog.e(TAG, "launch Error", exception);

        // The activity may already be finishing when the launch completes; starting an experience
        // or a new launch then would touch a torn-down router.
        if (isFinishing() || isDestroyed()) {
            PrimerLog.d(TAG, "Activity is finishing. Don't try and start experience");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing flow shows the empty-flow screen; any other launch error retries the
                // launch after a pause, while the activity lives.
                if (exception instanceof PMRNoFlowDefinedException) {
                    mRouter.setRoot(RouterTransaction.with(new EmptyFlowController()));
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                refreshLaunchData();
                            }
                        }
                    }, LAUNCH_RETRY_DELAY_MILLIS);
                }
            }
        });
    }

    @Override
    public void onLaunchSuccess(final JSONObject fullResponseJson, final String experienceType,
                                final String screenKeyOverride) {

        if (isFinishing() || isDestroyed()) {
            PrimerLog.d(TAG, "Activity is finishing. Don't try and start experience");
            return;
        }

        // Launch callbacks may arrive off the main thread; the flow data is parsed and the
        // experience started on the main Handler because it touches the router and views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A JSON parse failure is only logged; the remote data manager still receives
                    // the raw response and the experience is still started.
                    mFlowManager.handleLaunchResponse(fullResponseJson);
                } catch (JSONException e) {
                    PrimerLog.e(TAG, "Error with flow manager parsing full response");
                }
                mDaggerHolder.mRemoteDataManager.handleLaunchResponse(System.currentTimeMillis(),
                        fullResponseJson.toString());
                startExperience(experienceType);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pass the request permissions result directly to the Experience Manager so that it can
        // continue processing the action that was pending on the permission
        mExperienceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onScreenDisplayed(String identifier, List<String> triggers) {
    }

    @Override
    public void recoverPasswordsWithFields(Map<String, Object> allFieldsMap,
                                           ResetPasswordCallback callback) {
        mFirebaseUserManager.recoverPasswordsWithFields(allFieldsMap, callback);
    }

    /**
     * Any launch still running is cancelled first, so only one launch task is alive at a time and
     * an older response cannot start an experience after a newer refresh.
     */
    void refreshLaunchData() {
        cancelLaunchTask();

        PrimerLog.d(TAG, "refreshLaunchData() - using timeout milliseconds == " +
                PrimerGlobalHelper.getInstance().getLaunchCallTimeoutMillis());
        mLaunchTask = new LiveEditLaunchAsyncTask(mRouterContainerView, this, "install");
        mLaunchTask.execute();
    }

    @Override
    public void requestPermissions(String[] permissions) {
        PermissionUtils.requestPermission(this, permissions);
        // One PermissionRequestedEvent is scheduled per permission requested, whatever the user
        // later grants.
        for (String permission : permissions) {
            mDaggerHolder.mEventsManager
                    .schedulePrimerEvent(new PermissionRequestedEvent(permission));
        }
    }

    @Override
    public void showDialog(String title, String content, String positiveButtonTitle, String negativeButtonTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);

        // A null title leaves that button out; both buttons only dismiss the dialog.
        if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        builder.create()
                .show();
    }

    @Override
    public void signUpWithFields(Map<String, Object> allFieldsMap, UserValidationCallback callback) {
        mFirebaseUserManager.signUpWithFields(allFieldsMap, callback);
    }

    void startExperience(String experienceType) {
        PrimerLog.d(TAG, "startExperience(). will try and show experience " + experienceType);
        // there is none when its construction failed in onCreate
        if (mExperienceManager != null) {
            mExperienceManager.startExperience(experienceType, true);
        }
    }

    @Override
    public void startInstalledAppDetailsActivity() {

    }

    @Override
    public void validateFields(Map<String, Object> allFieldsMap,
                               ValidationCallback validationResultCallback) {
        mFirebaseUserManager.validateFields(allFieldsMap, validationResultCallback);
    }

    @Override
    public void willCloseWithFields(Map<String, Object> fieldValues) {

    }

    class LiveEditRefreshWatcher {

        @Subscribe
        public void handleRefreshLiveEdit(RefreshFlowLiveEditMessage message) {

            // A LiveEdit refresh first swaps the current screen back to the splash layout with a
            // fade, then pulls the launch data again so the edited flow is shown from the start.
            mRouter.setRoot(RouterTransaction.with(SplashScreenController
                    .newInstance(R.layout.splash_screen))
                    .pushChangeHandler(new FadeChangeHandler(
                            ExperienceManager.sTransitionDuration)));

            refreshLaunchData();
        }
    }
}
