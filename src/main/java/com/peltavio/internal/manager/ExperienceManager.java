/*
 * Runs an experience made of flows and screens on a Conductor Router. It resolves a flow, builds a
 * ScreenController for each screen, and pushes, swaps, pops or roots it, passing over screens that
 * ScreenUtils says should not show. Actions from the current screen arrive through
 * mPrimerExperienceHandler and are dispatched by performAction, which either navigates at once or
 * hands work to the client and resumes when the client calls back. While an answer is pending,
 * mPendingAction, mIsExpectingUserCallback, mPendingSkuDetails and the blocking overlay hold the
 * state. As a router change listener it tracks the current controller and flow.
 */
package com.peltavio.internal.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.peltavio.PrimerPurchase;
import com.peltavio.callbacks.FacebookUserValidationCallback;
import com.peltavio.callbacks.PrimerValidationCallback;
import com.peltavio.callbacks.ResetPasswordCallback;
import com.peltavio.callbacks.TriggerCallback;
import com.peltavio.callbacks.UserValidationCallback;
import com.peltavio.callbacks.ValidationCallback;
import com.peltavio.callbacks.ValidationResult;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.callbacks.ValidateFlowCallback;
import com.peltavio.internal.callbacks.ValidateScreenCallback;
import com.peltavio.internal.conductor.controller.ErrorPopHorizontalChangeHandler;
import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.conductor.controller.ScreenControllerFactory;
import com.peltavio.internal.conductor.controller.SplashScreenController;
import com.peltavio.internal.conductor.controller.TriggerScreenController;
import com.peltavio.internal.events.deliverables.EmptyFlowStartEvent;
import com.peltavio.internal.events.deliverables.FlowCompleteEvent;
import com.peltavio.internal.events.deliverables.FlowSkippedEvent;
import com.peltavio.internal.events.deliverables.FlowStartEvent;
import com.peltavio.internal.events.deliverables.PermissionDeniedEvent;
import com.peltavio.internal.events.deliverables.PermissionGrantedEvent;
import com.peltavio.internal.events.deliverables.PurchaseCancelledEvent;
import com.peltavio.internal.events.deliverables.PurchaseFailedEvent;
import com.peltavio.internal.events.deliverables.PurchasePurchasedEvent;
import com.peltavio.internal.events.deliverables.PurchaseSubscribedEvent;
import com.peltavio.internal.events.deliverables.ReturnActionTappedEvent;
import com.peltavio.internal.events.deliverables.ScreenActionTappedEvent;
import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.model.FacebookLoginInfo;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.DelayAction;
import com.peltavio.internal.model.action.JumpToScreenAction;
import com.peltavio.internal.model.action.LoginWithFacebookAction;
import com.peltavio.internal.model.action.OpenURLAction;
import com.peltavio.internal.model.action.PermissionAction;
import com.peltavio.internal.model.action.PopToScreenAction;
import com.peltavio.internal.model.action.PurchaseAction;
import com.peltavio.internal.model.action.StartFlowAction;
import com.peltavio.internal.model.action.SubmitFieldsAction;
import com.peltavio.internal.model.action.SubmitTriggerAction;
import com.peltavio.internal.model.action.SwapToScreenAction;
import com.peltavio.internal.purchase.ProductType;
import com.peltavio.internal.ui.views.PrimerAlertActionDialog;
import com.peltavio.internal.ui.views.PrimerScreenContainer;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.PermissionUtils;
import com.peltavio.internal.utils.ScreenUtils;
import com.peltavio.internal.utils.liveedit.FullScreenUpdateLiveEditMessage;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.peltavio.libs.google.Inventory;
import com.peltavio.libs.google.SkuDetails;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the router as a change listener in the constructor, so onChangeStarted and
 * onChangeCompleted run on router controller changes; those callbacks keep mCurrentController and
 * mCurrentFlow in step with the screen on top.
 */
public class ExperienceManager implements ControllerChangeHandler.ControllerChangeListener {

    /** how long the default animations should last. */
    public static long sTransitionDuration = 800L;
    /**
     * Bundle keys under which saveInstanceState writes the pending callback state and
     * restoreInstanceState reads it back; changing a value stops state saved under the old key
     * from being restored.
     */
    public static final String STATE_KEY_PENDING_ACTION = "pending_action";
    public static final String STATE_KEY_PENDING_SKU = "pending_sku_details";
    public static final String STATE_KEY_EXPECTING_CALLBACK = "expecting_callback";
    public static final String STATE_KEY_LAST_TRIGGER = "last_trigger";

    /**
     * Client-supplied hooks. Validation, sign-up, login, Facebook authentication, trigger handling
     * and the close notification go to mValidationCallback, while screen display, purchases,
     * permissions, deep links, dialogs and errors go to mExperienceCallback.
     */
    private final PrimerValidationCallback mValidationCallback;
    private final ExperienceCallback mExperienceCallback;
    /**
     * Loading overlay whose visibility, set by setUIValidationEnabled, doubles as the busy flag
     * that handleBackPress checks.
     */
    private final View mValidationView;
    private final Router mRouter;
    private String TAG = "ExperienceManager";
    /**
     * These managers are filled by the inject call in the constructor, so they are null before
     * that call and cannot be used from field initializers.
     */
    @Inject
    SessionManager mSessionManager;
    @Inject
    FlowManager mFlowManager;
    @Inject
    ValidationManager mValidationManager;
    @Inject
    UserManager mUserManager;
    @Inject
    PurchaseManager mPurchaseManager;
    @Inject
    FacebookManager mFacebookManager;
    @Inject
    DynamicVariableManager mDynamicVariableManager;
    @Inject
    EventsManager mEventsManager;
    @Inject
    RequiredScreenManager mRequiredScreensManager;

    /** The current flow being presented. */
    Flow mCurrentFlow;
    /** The current Controller being displayed. */
    ScreenController mCurrentController;
    /** Receives actions triggered on the current screen controller and performs them. */
    PrimerExperienceHandler mPrimerExperienceHandler = new PrimerExperienceHandler() {

        @Override
        public void backPressedWithAction(Action action, Screen screen) {
            // Back-press actions skip screen validation, so a Next configured on back moves on
            // without checking fields.
            performAction(action, false);
        }

        @Override
        public void buttonOnScreenPressedWithAction(Action action, Screen screen,
            String viewName) {
            // The tap event is scheduled before the action runs, so it is recorded even when the
            // action then fails validation.
            mEventsManager.schedulePrimerEvent(
                new ScreenActionTappedEvent(screen, action, viewName, mPurchaseManager));
            performAction(action, true);
        }

        @Override
        public void keyboardReturnPressedWithAction(Action action, Screen screen,
            String viewName) {
            mEventsManager.schedulePrimerEvent(
                new ReturnActionTappedEvent(screen, action, viewName, mPurchaseManager));
            performAction(action, true);
        }

        @Override
        public void triggerWithAction(Action action, Screen screen, String viewName) {
            // Trigger actions reported by a TriggerScreenController run without validating the
            // current screen.
            performAction(action, false);
        }
    };
    /** The ViewGroup where Primer screen Views are added/removed. */
    ViewGroup mContainerView;
    /**
     * Bound to the main looper so actions posted by performDelayAction run on the UI thread, where
     * router and view calls are made.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Set after a successful submission so the next pushed screen becomes the root. */
    boolean mShouldSetRootOnNextTransaction = false;
    /** Certain actions require handling from the Client. Flag for expected callbacks. */
    boolean mIsExpectingUserCallback = false;
    /** Save the action when waiting on a client response. */
    Action mPendingAction = null;
    /** When we receive a purchase callback, set the SKU so we have it for analytics. */
    SkuDetails mPendingSkuDetails = null;
    /** The last trigger name passed to {@link #fireTrigger(String)}. */
    String mLastTriggerSent = null;
    /**
     * Held in a field so the Facebook response callback stays referenced while the login is in
     * progress; each logInWithFacebook call replaces it.
     */
    private FacebookGraphRequestCallback mGraphCallback;
    /**
     * @param router controller router of the Activity hosting the primer views.
     * @param validationView A loading overlay that blocks user input while it is visible.
     * @param validationCallback the validation callback supplied by the client
     * @param containerView A view where Primer screens get presented
     */
    public ExperienceManager(final Router router,
        View validationView,
        ViewGroup containerView,
        ExperienceCallback experienceCallback,
        PrimerValidationCallback validationCallback) {
        mRouter = router;
        mValidationView = validationView;
        mContainerView = containerView;
        mExperienceCallback = experienceCallback;
        mValidationCallback = validationCallback;

        // Injection has to come before the listener registrations below, because they hand
        // injected managers to the router.
        PrimerGlobalHelper.getInstance().getCoreComponent().inject(this);
        // Register the change listeners that follow controller changes on the router.
        mRouter.addChangeListener(this);
        // Besides this manager, the dynamic variable, input sync and required screen managers
        // follow router changes; the InputSyncManager is built here around the validation manager
        // and is not kept in a field.
        mRouter.addChangeListener(mDynamicVariableManager);
        InputSyncManager inputSyncManager = new InputSyncManager(mValidationManager);
        mRouter.addChangeListener(inputSyncManager);
        mRouter.addChangeListener(mRequiredScreensManager);

        // if the router was restored with a screen controller on top, adopt it as the current one.
        List<RouterTransaction> backstack = router.getBackstack();
        // After recreation the router already holds its restored backstack, and only the top
        // transaction is examined because that is the screen the user sees.
        int count = backstack.size();
        if (count > 0 &&
            backstack.get(count - 1).controller() instanceof ScreenController) {

            Controller controller = backstack.get(count - 1).controller();
            PrimerLog.d(TAG, "ExperienceManager() - recreating router from state, forcing " +
                controller + " into the ExpManager.");

            // onChangeStarted is not called for controllers already on
            // the restored stack, so the current controller is set here.
            if (controller instanceof ScreenController) {
                // A restored controller whose screen data did not come back is reported to the
                // client as an error instead of being adopted, which leaves mCurrentController
                // null.
                if (((ScreenController) controller).isControllerValid()) {
                    // Runs the same bookkeeping as a real change: sets mCurrentController and
                    // mCurrentFlow, attaches the action handler and tells the client which screen
                    // is shown.
                    this.onChangeStarted(controller, null, false, mContainerView, null);
                } else {
                    experienceCallback.handleExperienceError(
                        new ExperienceError(
                            ExperienceError.INVALID_CONTROLLER_AFTER_RECREATED_FROM_STATE_IN_EXP_MANAGER,
                            "Trying to recreate controller from null data"));
                }
            } else {
                this.onChangeStarted(controller, null, false, mContainerView, null);
            }
        }
    }

    /** Notify the client about a deeplink. */
    private void handleDeepLink(OpenURLAction action) {
        mExperienceCallback.handleDeepLink(action);
    }

    private void handleExperienceError(ExperienceError error) {
        mExperienceCallback.handleExperienceError(error);
    }

    /**
     * Parse and display a dialog from the action.
     * @throws JSONException if action is missing alert data.
     */
    public void displayActionAlertDialog(Action action) throws JSONException {
        // The router's activity is the dialog context. Each button's action goes through
        // performAction without validation, so an alert button can navigate, submit or open
        // another alert.
        Context rootCtx = getActivityContext();

        PrimerAlertActionDialog.PrimerAlertActionDialogListener listener = new PrimerAlertActionDialog.PrimerAlertActionDialogListener() {
            @Override
            public void onButtonClicked(int which, Action buttonAction) {
                performAction(buttonAction, false);
            }
        };

        // the dialog is shown from the activity context.
        new PrimerAlertActionDialog(rootCtx, action, listener).show();
    }

    /** Retrieve the flow and call {@link #getNextScreen(int, List)} to start the flow. */
    void displayFlow(String flowName, String screenOverrideKey, boolean forceReplaceRoot,
        boolean animateEntry) {
        PrimerLog.d(TAG, "flowName: %s screenOverrideKey: %s", flowName, screenOverrideKey);

        // mCurrentFlow is set before any controller exists so handleEndOfFlow and the end action
        // below refer to this flow; onChangeStarted sets it again from the pushed screen.
        this.mCurrentFlow = this.mFlowManager.getFlow(flowName);
        // Both timings are attached to whichever flow event is scheduled below: skipped, empty or
        // started.
        double durationSinceActivityCreated = PrimerGlobalHelper.getDeltaSinceActivityCreation();
        double durationSinceSdkCreated = PrimerGlobalHelper.getDeltaSinceSdkStart();
        // An unknown flow name records a skipped event with no flow and reports NO_FLOW_DEFINED;
        // nothing is pushed and mCurrentFlow stays null.
        if (null == this.mCurrentFlow) {
            // log flow skipped event
            mEventsManager.schedulePrimerEvent(
                new FlowSkippedEvent(null, durationSinceActivityCreated,
                    durationSinceSdkCreated));
            this.handleExperienceError(
                new ExperienceError(ExperienceError.NO_FLOW_DEFINED,
                    "No Flow defined for " + flowName));
            return;
        }
        List<Screen> screens = this.mCurrentFlow.getScreens();
        // A flow with no screens records an empty-flow event and reports NO_SCREENS_IN_FLOW
        // without touching the router.
        if (screens.isEmpty()) {
            mEventsManager.schedulePrimerEvent(
                new EmptyFlowStartEvent(mCurrentFlow, durationSinceActivityCreated,
                    durationSinceSdkCreated));
            this.handleExperienceError(
                new ExperienceError(ExperienceError.NO_SCREENS_IN_FLOW,
                    "No screens defined for " + flowName));
            return;
        }
        int screenIndex = 0;

        // Scans from index 0 for the first screen that should be shown; for screens [A skipped, B,
        // C] this yields B.
        Screen firstScreen = getNextScreen(screenIndex, screens);
        Screen lastAdded;
        String lastAddedKey;

        // An override key replaces that candidate with the screen looked up by key, and the
        // override is not put through the skip rule. An unknown key records a skipped event and
        // ends the flow as if there were nothing to show.
        if (!TextUtils.isEmpty(screenOverrideKey)) {
            lastAdded = this.mFlowManager.getScreenForKey(screenOverrideKey);

            if (lastAdded == null) {
                this.mEventsManager.schedulePrimerEvent(
                    new FlowSkippedEvent(this.mCurrentFlow, durationSinceActivityCreated,
                        durationSinceSdkCreated));
                this.handleEndOfFlow();
                return;
            }

            firstScreen = lastAdded;
            PrimerLog.d(TAG, "will override presentation to start with screen %s", firstScreen);
        }

        // When every screen of the flow is skipped the flow ends at once: handleEndOfFlow performs
        // or submits the end action without showing anything.
        if (firstScreen == null) {
            // log flow skipped event. all screens should be skipped.
            mEventsManager.schedulePrimerEvent(
                new FlowSkippedEvent(mCurrentFlow, durationSinceActivityCreated,
                    durationSinceSdkCreated));

            this.handleEndOfFlow();
            return;
        }
        lastAdded = firstScreen;
        lastAddedKey = lastAdded.getKey();
        PrimerLog.d(TAG, "starting flow ( %s ) with screen ( %s )", this.mCurrentFlow, firstScreen);

        // A controller built from screen data can turn out invalid, so validity is checked before
        // the router is touched.
        ScreenController pretenderController =
            ScreenControllerFactory.createScreenController(lastAdded, this.mContainerView);

        // The flow start event is recorded only once the first controller is known to be
        // buildable.
        if (pretenderController.isControllerValid()) {

            // log flow started event
            mEventsManager.schedulePrimerEvent(
                new FlowStartEvent(mCurrentFlow, durationSinceActivityCreated,
                    durationSinceSdkCreated));

            // remove all controllers from router, make the first screen controller root
            if (forceReplaceRoot) {
                // forceReplaceRoot wipes every earlier controller and makes this screen the root,
                // with an optional fade; StartFlow actions pass false and push instead, so back
                // returns to the previous flow.
                this.mRouter.setRoot(
                    RouterTransaction.with(pretenderController)
                        .tag(lastAddedKey)
                        .pushChangeHandler(animateEntry ? new FadeChangeHandler(sTransitionDuration)
                            : null));
            } else {
                // Pushed entries slide horizontally in both directions; when animateEntry is false
                // only the push side is dropped, so popping still slides.
                RouterTransaction pretenderTransaction = RouterTransaction.with(
                    pretenderController)
                    .pushChangeHandler(animateEntry ? new HorizontalChangeHandler(sTransitionDuration)
                        : null)
                    .popChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                    .tag(lastAddedKey);
                this.mRouter.pushController(pretenderTransaction);
            }

        } else {
            // This path returns before the cache is warmed and before the last viewed variation is
            // updated.
            PrimerLog.e(TAG, "Error with JSON for screen with key: " + lastAddedKey);

            mEventsManager.schedulePrimerEvent(
                new FlowSkippedEvent(mCurrentFlow, durationSinceActivityCreated,
                    durationSinceSdkCreated));
            mExperienceCallback.handleExperienceError(new ExperienceError(
                ExperienceError.INVALID_SCREEN_WHEN_TRYING_TO_START_FLOW,
                "Error constructing the first screen in the flow"));
            return;
        }

        // Pre-builds the next showable screen after a delay, then records the flow's variation
        // name as the one last viewed.
        this.warmCacheForNextScreen(firstScreen);
        // Update last viewedVariation
        this.mUserManager.updateLastViewedVariation(this.mCurrentFlow.getVariationName());
    }

    /** Called by the client once it has handled the submitted fields. */
    public void fieldsHandled(boolean isSuccess) {
        // The overlay is hidden first in every case, because performSubmitFieldsAction may have
        // shown it while waiting for this call.
        setUIValidationEnabled(false);  // Only enabled when we know we're expecting a callback from client.
        PrimerLog.d(TAG, "fieldsValidated");

        // Moving on needs a pending request, a success report, a success action on the pending
        // action and a screen on display; a failed report performs nothing and the user stays on
        // the screen.
        if (this.mIsExpectingUserCallback &&
            this.mPendingAction != null &&
            isSuccess &&
            this.mPendingAction.getSuccessAction() != null &&
            this.mCurrentController != null) {
            performAction(this.mPendingAction.getSuccessAction(), false);
        } else {
            PrimerLog.d(TAG,
                "fieldsValidated called by client, but ExpManager is not setup for a callback, or there is no success action on the fields action. current controller: %s",
                this.mCurrentController);
        }
        // unset all member variables
        this.mIsExpectingUserCallback = false;
        // Clearing runs on both branches, so a second or late call from the client fails the
        // checks above and is only logged.
        this.mPendingAction = null;
    }

    /** Called by the client once it has handled the submitted fields, advancing to the named screen. */
    public void fieldsHandledAdvanceToScreen(String screenToAdvanceTo,
        boolean clearBackstackAndAdvance, boolean animate) {
        setUIValidationEnabled(false); // Only enabled when we know we're expecting a callback from client.
        PrimerLog.d(TAG, "fieldsHandledAdvanceToScreen");

        // Advancing needs a pending request and a target name; the target is matched with
        // getScreenForName, whereas jumps and swaps look screens up by key.
        if (this.mIsExpectingUserCallback &&
            this.mPendingAction != null &&
            screenToAdvanceTo != null) {

            Screen toScreen = this.mFlowManager.getScreenForName(screenToAdvanceTo);
            if (toScreen == null) {
                PrimerLog.w(TAG,
                    "Primer could not find the screen titled '" + screenToAdvanceTo + "' to " +
                        "advance to. Please check your flow configuration");
                return;
            } else {
                // A target that should be skipped is replaced by the next showable screen of the
                // current flow, scanning from the target's own index; the target is tested again
                // and passed over, so with index 2 skipped and 3 shown the result is index 3. If
                // none remains the flow ends.
                if (this.shouldSkipScreen(toScreen)) {
                    PrimerLog.d(TAG,
                        "trying to advance to a screen that should not be shown. trying to get the next screen after this one");
                    toScreen =
                        getNextScreen(toScreen.getIndexInFlow(), this.mCurrentFlow.getScreens());
                    if (toScreen == null) {
                        PrimerLog.w(TAG,
                            "Primer could not find a screen to jump to.  Please check your flow configuration");
                        this.handleEndOfFlow();
                        return;
                    }
                }
            }

            String toScreenKey = toScreen.getKey();
            ScreenController anotherController =
                ScreenControllerFactory.createScreenController(toScreen, this.mContainerView);
            if (anotherController.isControllerValid()) {
                RouterTransaction transaction = RouterTransaction.with(anotherController)
                    .pushChangeHandler(
                        animate ? new HorizontalChangeHandler(sTransitionDuration) : null)
                    .popChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                    .tag(toScreenKey);
                // clearBackstackAndAdvance makes the target the new root so back cannot return to
                // the submitted screens; otherwise it is pushed.
                if (clearBackstackAndAdvance) {
                    this.mRouter.setRoot(transaction);
                } else {
                    this.mRouter.pushController(transaction);
                }
            } else {
                PrimerLog.e(TAG, "Error with JSON for screen with key: " + toScreenKey);
            }

            // The next screen is warmed even when the target controller could not be built.
            this.warmCacheForNextScreen(toScreen);
        } else {
            PrimerLog.d(TAG,
                "fieldsValidated called by client, but ExpManager is not setup for a callback");
        }
        // unset all member variables
        this.mIsExpectingUserCallback = false;
        this.mPendingAction = null;
    }

    /** Passes the trigger to the current screen if it can handle triggers. */
    public boolean fireTrigger(String trigger) {
        // The name is recorded before the check, so it is kept even when no trigger-capable screen
        // is shown; that case returns false, otherwise the controller's handleTrigger decides the
        // result.
        this.mLastTriggerSent = trigger;
        if (this.mCurrentController == null || !(this.mCurrentController instanceof TriggerScreenController)) {
            PrimerLog.d(TAG,
                "Unable to handle the trigger %s because no screen is visible that can handle it",
                trigger);
            return false;
        }

        return ((TriggerScreenController) this.mCurrentController).handleTrigger(trigger);
    }

    Context getActivityContext() {
        // The router's activity is the context for the skip rule, alert dialogs and Facebook
        // login.
        return this.mRouter.getActivity();
    }

    ExperienceType getCurrentExperienceType() {
        // Maps the current flow's key to an experience type; validateFlow treats a null type as a
        // flow that needs no client submission.
        return ExperienceType.fromString(this.mCurrentFlow.getKey());
    }

    Screen getCurrentScreen() {
        // Null until a screen controller has been adopted through onChangeStarted.
        return this.mCurrentController == null ? null : this.mCurrentController.getScreen();
    }

    Screen getNextScreen(int startIndex, List<Screen> screens) {
        Screen nextScreen = null;
        // Linear scan returning the first screen from startIndex onward that the skip rule lets
        // through, judged against the inventory at call time; a startIndex at or past the end
        // returns null straight away.
        for (int i = startIndex; i < screens.size(); ++i) {
            nextScreen = screens.get(i);
            if (!ScreenUtils.shouldSkipScreen(getActivityContext(), nextScreen,
                mPurchaseManager.getCurrentInventory())) {
                return nextScreen;
            }
        }
        // if the for loop blindly iterates through all screens, that means we didn't hit the
        // return statement. So return null.
        return null;// all screens should be skipped if we didn't find an acceptable candidate.
    }

    /** Handles a back press; returns true if it was consumed. */
    public boolean handleBackPress() {
        // A visible overlay means a client answer is pending, so back is consumed and nothing
        // navigates.
        if (this.mValidationView.getVisibility() == View.VISIBLE) {
            // ignore user input if loading overlay is present.
            return true;
        }
        // With no screen adopted, false lets the host activity handle back itself.
        if (this.mCurrentController == null) {
            return false;
        }

        // The screen controller gets the first chance at the press; only if it declines does the
        // router pop, and false from both means the router was already at its root.
        if (this.mCurrentController.handleBack() || this.mRouter.handleBack()) {
            return true;
        }

        return false;
    }

    void handleEndOfFlow() {
        // Does nothing before a flow has been resolved.
        if (this.mCurrentFlow != null) {

            Action endOfFlowAction = this.mCurrentFlow.getEndAction();
            // The NewUser test compares the flow key with case ignored, while moveToNextScreen
            // makes the same choice through ExperienceType.fromString on that key.
            if (ExperienceType.NewUser.getTypeString().equalsIgnoreCase(this.mCurrentFlow.getKey())) {
                // NewUser flows perform the end action directly without submitting.
                this.performAction(endOfFlowAction, false);
            } else {
                this.performSubmitAction(endOfFlowAction);
            }

            // The keyboard is hidden whether the end action navigates at once or waits on the
            // client.
            this.hideKeyboard();
        }
    }

    /** Called by the client when a requested purchase was cancelled. */
    public void handlePurchaseCancelled() {
        PrimerLog.d(TAG, "Purchase onCancel");

        // The cast relies on mPendingAction being the PurchaseAction stored by performAction; the
        // cancelled event carries the SKU details captured then, which may be null.
        if (this.mIsExpectingUserCallback && this.mPendingAction != null) {
            PurchaseAction action = (PurchaseAction) this.mPendingAction;
            mEventsManager.schedulePrimerEvent(
                new PurchaseCancelledEvent(this.mPendingSkuDetails));

            this.performAction(action.getCancelledAction(), false);
        } else {
            PrimerLog.d(TAG,
                "purchase cancelled called by client, but ExpManager is not setup for a callback. ");
        }
        // unset all member variables
        this.mIsExpectingUserCallback = false;
        this.mPendingAction = null;
        // All three pending fields are reset even when no purchase was expected, so a stray call
        // leaves nothing behind.
        this.mPendingSkuDetails = null;
    }

    /** Called by the client when a requested purchase completed. */
    public void handlePurchaseComplete() {
        PrimerLog.d(TAG, "Purchase onComplete");

        // Unlike cancel and failure, completion also needs SKU details; if the inventory lacked
        // the product when the purchase began, the success action is not performed and the call is
        // only logged.
        if (this.mIsExpectingUserCallback && this.mPendingAction != null &&
            this.mPendingSkuDetails != null) {
            PurchaseAction action = (PurchaseAction) this.mPendingAction;
            // One-time products log a purchased event, any other product type logs a subscribed
            // event.
            if (ProductType.Product.equals(action.getProductType())) {
                mEventsManager.schedulePrimerEvent(
                    new PurchasePurchasedEvent(this.mPendingSkuDetails));
            } else {
                mEventsManager.schedulePrimerEvent(
                    new PurchaseSubscribedEvent(this.mPendingSkuDetails));
            }

            this.performAction(action.getSuccessAction(), false);
        } else {
            PrimerLog.d(TAG,
                "purchase complete called by client, but ExpManager is not setup for a callback. ");
        }
        // unset all member variables
        this.mIsExpectingUserCallback = false;
        this.mPendingAction = null;
        this.mPendingSkuDetails = null;
    }

    /** Called by the client when a requested purchase failed. */
    public void handlePurchaseFailed(String errorMessage, int purchaseFailedResponseCode) {
        if (this.mIsExpectingUserCallback && this.mPendingAction != null) {
            PrimerLog.d(TAG, "Purchase onFailure");
            PurchaseAction action = (PurchaseAction) this.mPendingAction;
            if (errorMessage != null) {
                PrimerLog.d(TAG, errorMessage);
            }

            // The failure event carries the response code and message even when the SKU details
            // are null, and is scheduled before the failure action runs.
            mEventsManager.schedulePrimerEvent(new PurchaseFailedEvent(this.mPendingSkuDetails,
                purchaseFailedResponseCode, errorMessage));

            this.performAction(action.getFailureAction(), false);
        } else {
            PrimerLog.d(TAG,
                "purchase failed called by client, but ExpManager is not setup for a callback. ");
        }
        // unset all member variables
        this.mIsExpectingUserCallback = false;
        this.mPendingAction = null;
        this.mPendingSkuDetails = null;
    }

    /** If there is a stored errorMessage, display it. Otherwise highlight invalid fields. */
    void handleScreenInvalidated(ValidationResult validationResult) {
        // configure validation manager with any groups there may have been.
        this.mValidationManager.handleValidationResult(validationResult);
        // The key is resolved through two null checks, so nothing is shown when no controller or
        // screen is current.
        String currentScreenKey = this.mCurrentController == null ? null :
            this.mCurrentController.getScreen() == null ? null :
                this.mCurrentController.getScreen().getKey();
        if (currentScreenKey != null) {
            // A client-supplied message wins over field highlighting and appears in an untitled
            // dialog; the validation manager has already been updated either way.
            if (validationResult.getDefaultErrorMessage() != null) {
                // If we received an errorMessage from Client, dump it here.
                showDialogWithText(null, validationResult.getDefaultErrorMessage(), "OK", null);
            } else {
                PrimerScreenContainer screenContainer =
                    this.mCurrentController.getScreenContainer();
                if (screenContainer != null) {
                    // tell screenContainer to display missing/invalid fields onscreen.
                    screenContainer.showErrorForInvalidItems();
                }
            }
        }
    }

    /**
     * Otto bus subscriber for live edits. Only a message whose key matches the displayed screen is
     * applied, by overriding that screen's JSON and replacing the top controller with a freshly
     * built one under the same tag.
     */
    @Subscribe
    public void handleScreenRefreshEvent(FullScreenUpdateLiveEditMessage event) {
        Screen currentScreen = this.getCurrentScreen();
        if (currentScreen == null) {
            PrimerLog.e(TAG, "ExpManager got live edit message, but there is no current screen");
        } else if (!event.getKey().equals(currentScreen.getKey())) {
            PrimerLog.e(TAG,
                "ExpManager got live edit message, but the message is NOT for the current screen being displayed");
        } else {
            JSONObject screenJson = null;
            try {
                // Malformed JSON is logged and dropped before the screen is touched, so the
                // current screen keeps its data.
                screenJson = new JSONObject(event.getJsonData());
            } catch (JSONException e) {
                PrimerLog.e(TAG, "FullScreenUpdateLiveEditMessage invalid json");
                return;
            }

            // The Screen object is changed in place, so later controllers built from it use the
            // edited data as well.
            currentScreen.overrideJsonData(screenJson);

            ScreenController anotherController =
                ScreenControllerFactory.createScreenController(currentScreen, this.mContainerView);
            // If the edited data cannot build a controller, the old controller stays on screen
            // while the Screen already holds the new data.
            if (anotherController.isControllerValid()) {
                this.mRouter.replaceTopController(
                    RouterTransaction.with(anotherController)
                        .popChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                        .tag(currentScreen.getKey()));
            }
        }
    }

    /**
     * Shows the error message from the result, or points the user at the screen holding the
     * invalid fields.
     */
    void handleSubmissionFailure(final ValidationResult validationResult) {
        // configure/recreate validation groups from the result
        this.mValidationManager.handleValidationResult(validationResult);
        // The validation groups are rebuilt from the result first, so the highlight or pop below
        // follows the client's verdict.
        Screen currentScreen = this.getCurrentScreen();
        if (currentScreen == null || currentScreen.getKey() == null) {
            return;
        }

        String currentScreenKey = currentScreen.getKey();
        String errorMessage = validationResult.getDefaultErrorMessage();
        if (errorMessage != null) {
            // Unlike handleScreenInvalidated, this dialog carries the title "Error".
            this.showDialogWithText("Error", errorMessage, "OK", null);
        } else {
            ValidationManager validationManager = this.mValidationManager;
            // Keys come from the current screen's own flow in flow order, and
            // getLastInvalidScreenKey picks from them the screen to send the user to.
            List<String> screensInFlow = currentScreen.getFlow().getScreenKeys();
            String firstInvalidPopToScreen =
                validationManager.getLastInvalidScreenKey(screensInFlow);
            // Three outcomes: nothing invalid is only logged; an invalid group on this screen is
            // highlighted in place; otherwise the router pops back to that screen using
            // ErrorPopHorizontalChangeHandler, and onChangeCompleted spots that handler and
            // highlights the fields once the slide ends.
            if (firstInvalidPopToScreen == null) {
                PrimerLog.w(TAG,
                    "submission failed, but all validationGroups are considered valid for current screen = " +
                        currentScreenKey);
            } else if (firstInvalidPopToScreen.equalsIgnoreCase(currentScreenKey)) {
                // the invalid fields are on this screen, highlight them directly.
                this.mCurrentController.getScreenContainer().showErrorForInvalidItems();
            } else {
                // Use special pop transaction to nudge user in direction of invalid group screen.
                this.mRouter.popToTag(firstInvalidPopToScreen,
                    new ErrorPopHorizontalChangeHandler(sTransitionDuration));
            }
        }
    }

    void hideKeyboard() {
        // Uses the container's window token, so whichever field holds focus, the soft keyboard for
        // that window is hidden.
        InputMethodManager inputManager =
            (InputMethodManager) this.mContainerView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.mContainerView.getWindowToken(), 0);
    }

    /** Pushes the Controller for the supplied screenKey onto the backstack. */
    void jumpToScreen(String screenKey) {
        // The log line reads mCurrentController before any check, so a jump expects a screen to be
        // current.
        PrimerLog.d(TAG, "jumpToScreen() current controller = " + this.mCurrentController.toString());

        if (screenKey == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to jump to.  Please check your flow configuration");
            return;
        }

        // Looked up by key through the flow manager. A destination that should be skipped falls
        // forward to the next showable screen of the current flow from its own index; if none
        // remains the flow ends.
        Screen destination = this.mFlowManager.getScreenForKey(screenKey);
        if (destination == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to jump to.  Please check your flow configuration");
            return;
        } else {
            if (this.shouldSkipScreen(destination)) {
                PrimerLog.d(TAG,
                    "jump to screen action jumps to a screen that should not be shown. trying to get the next screen after this one");
                destination =
                    getNextScreen(destination.getIndexInFlow(), this.mCurrentFlow.getScreens());
                if (destination == null) {
                    PrimerLog.w(TAG,
                        "Primer could not find a screen to jump to.  Please check your flow configuration");
                    this.handleEndOfFlow();
                    return;
                }
            }
        }

        // Pushing goes through pushScreenController, so a jump made right after a successful
        // submission becomes the new root.
        this.pushScreenController(destination);
        // pre-warm the next screen in the flow to reduce loading times.
        this.warmCacheForNextScreen(destination);
    }

    /** {@link #performAction(Action, boolean)} */
    void logInWithFacebook(LoginWithFacebookAction loginFBAction) {
        // The overlay shown here is hidden by FacebookGraphRequestCallback on a failed graph
        // response or once the client answers authentication.
        this.setUIValidationEnabled(true);
        FacebookLoginInfo fbLoginInfo = null;
        // prefer the action's fb info, otherwise fall back to the flow's.
        if (loginFBAction.getFacebookLoginInfo() != null) {
            fbLoginInfo = loginFBAction.getFacebookLoginInfo();
        } else {
            fbLoginInfo = this.mCurrentFlow.getFacebookLoginInfo();
        }
        // fall back to the defaults if neither has any.
        if (fbLoginInfo == null) {
            fbLoginInfo = FacebookLoginInfo.getDefaults();
        }
        // Only the success action is carried into the callback; failures show a toast or dialog
        // and leave the user on the screen.
        this.mGraphCallback =
            new FacebookGraphRequestCallback(loginFBAction.getSuccessAction());
        this.mFacebookManager.logInWithInfo(this.mRouter.getActivity(), fbLoginInfo,
            this.mGraphCallback);
    }

    /** {@link #performAction(Action, boolean)} */
    void moveToNextScreen() {
        // Expects a current controller. Its screen's index and own flow decide what follows, while
        // the end action comes from mCurrentFlow.
        PrimerLog.d(TAG, "moveToNextScreen() current controller = " + this.mCurrentController.toString());

        // find the next available screen based on current screen, and screen availability.
        // if no such screen exists, run the last action for this flow.
        Screen currentScreen = this.mCurrentController.getScreen();
        int currentScreenIndex = currentScreen.getIndexInFlow();
        Flow currentScreenFlow = currentScreen.getFlow();
        List<Screen> allScreens = currentScreenFlow.getScreens();
        // With four screens at index 1, indices 2 and 3 are scanned: if both are skipped the end
        // action runs directly with no submission, otherwise the first showable one is pushed. At
        // index 3 the last-screen branch applies instead.
        Action typicalEndOfFlowAction = this.mCurrentFlow.getEndAction();
        // if we are not currently showing the last screen in the flow...
        if (currentScreenIndex < allScreens.size() - 1) {
            // get the next screen in the flow that is not skipped.
            Screen firstScreenCandidate =
                getNextScreen(currentScreenIndex + 1, allScreens);

            // if firstScreenCandidate is null, all remaining screens are skipped.
            if (firstScreenCandidate == null) {
                this.performAction(typicalEndOfFlowAction, false);
            } else {
                this.pushScreenController(firstScreenCandidate);
                // pre-warm the next screen in the flow to reduce loading times.
                this.warmCacheForNextScreen(firstScreenCandidate);
            }
        } else {
            // else we are on the last screen in the flow.
            // NewUser flows perform the end action directly, others submit the data first.
            if (getCurrentExperienceType() == ExperienceType.NewUser) {
                this.performAction(typicalEndOfFlowAction, false);
            } else {
                this.performSubmitAction(typicalEndOfFlowAction);
            }
        }
    }

    void notifyClientScreenChange(ScreenController controller) {
        // Screens that cannot take triggers report a new empty list rather than null.
        List<String> triggerNames = controller instanceof TriggerScreenController ?
            ((TriggerScreenController) controller).getTriggerNames() :
            new LinkedList<String>();
        mExperienceCallback.onScreenDisplayed(controller.getScreen().getName(), triggerNames);
    }

    /**{@link ControllerChangeHandler.ControllerChangeListener}*/
    @Override
    public void onChangeCompleted(Controller to, Controller from, boolean isPush,
        ViewGroup container, ControllerChangeHandler handler) {
        PrimerLog.d(TAG, "onChangeCompleted() to = %s --- from = %s  ---  isPush = %s",
            to == null ? "null" : to.toString(),
            from == null ? "null" : from.toString(),
            isPush);

        // Only the pop started by handleSubmissionFailure uses this handler. By completion,
        // onChangeStarted has already made the popped-to screen current, so its invalid items are
        // the ones highlighted.
        if (handler instanceof ErrorPopHorizontalChangeHandler) {
            this.mCurrentController.getScreenContainer().showErrorForInvalidItems();
        }
    }

    /**{@link ControllerChangeHandler.ControllerChangeListener}*/
    @Override
    public void onChangeStarted(Controller to, Controller from, boolean isPush,
        ViewGroup container, ControllerChangeHandler handler) {

        PrimerLog.d(TAG, "onControllerChangeStarted() to = %s --- from = %s  ---  isPush = %s",
            to == null ? "null" : to.toString(),
            from == null ? "null" : from.toString(),
            isPush);

        // Each router change seen here, and the manual call from the constructor, hides the soft
        // keyboard first.
        hideKeyboard();

        // Splash and non-screen controllers are never adopted, so actions and triggers keep going
        // to the last real screen.
        if (to != null && !(to instanceof SplashScreenController) &&
            to instanceof ScreenController) {
            // update public controller functions to use this controller
            this.mCurrentController = (ScreenController) to;
            // update the primer delegate to get events picked up from this controller
            this.mCurrentController.setPrimerExperienceHandler(this.mPrimerExperienceHandler);
            // also update the current flow from the new screen.
            this.mCurrentFlow = this.mCurrentController.getScreen().getFlow();
            // notify client we have a new screen
            this.notifyClientScreenChange((ScreenController) to);
        }
    }

    /**
     * Handles three request codes. The one-time camera and storage codes notify the current
     * controller when the results are all granted, and the multiple-permissions code resumes the
     * pending PermissionAction.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        // the pending client callback ends here
        mIsExpectingUserCallback = false;

        if (PermissionUtils.REQUEST_ONE_TIME_CAMERA == requestCode) {

            // A denial of a one-time request does nothing here beyond clearing the expecting flag.
            if (PermissionUtils.isAllGranted(grantResults) && null != mCurrentController) {
                mCurrentController.handleOnCameraPermissionGranted();
            }
        } else if (PermissionUtils.REQUEST_ONE_TIME_READ_STORAGE == requestCode) {

            if (PermissionUtils.isAllGranted(grantResults) && null != mCurrentController) {
                mCurrentController.handleReadStoragePermissionGranted();
            }
        } else if (PermissionUtils.REQUEST_MULTIPLE_PERMISSIONS == requestCode) {

            // Uses the PermissionAction stored by performPermissionAction; mPendingAction is not
            // cleared afterwards.
            if (mPendingAction instanceof PermissionAction) {

                PermissionAction permissionAction = (PermissionAction) mPendingAction;

                if (PermissionUtils.isAllGranted(grantResults)) {
                    // The success action runs when isAllGranted accepts the results, otherwise the
                    // denied action runs.
                    this.performAction(permissionAction.getSuccessAction(), false);
                } else {
                    this.performAction(permissionAction.getPermissionDeniedAction(), false);
                }

                // Send granted/denied events per permission
                for (int i = 0; i < permissions.length; i++) {

                    // permissions[i] pairs with grantResults[i]; each gets its own granted or
                    // denied event, named by mapping the Android permission string, after the
                    // follow-up action has started.
                    String permissionStr = permissions[i];
                    String permissionName =
                        PermissionUtils.getPrimerPermissionNameForAndroidPermission(permissionStr);
                    if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                        mEventsManager.schedulePrimerEvent(new PermissionGrantedEvent(permissionName));
                    } else {
                        mEventsManager.schedulePrimerEvent(new PermissionDeniedEvent(permissionName));
                    }
                }
            } else {
                PrimerLog.e(TAG, "onRequestPermissionResult() - mPendingAction is null or wrong type");
                return;
            }
        }
    }

    /** Switch over the action and call the applicable methods below depending on action type. */
    void performAction(Action action, boolean shouldValidateCurrentScreen) {
        // Callers pass optional follow-up actions straight in, so a missing one is logged and
        // ignored here.
        if (action == null) {
            PrimerLog.w(TAG, "performAction() - null action. Please check your flow configuration");
            return;
        } else {
            PrimerLog.d(TAG, "performAction() - " + action.getType());
        }

        // Dispatches on the action type; shouldValidateCurrentScreen only changes what Next and
        // Submit do.
        switch (action.getType()) {
            case Next:
                if (shouldValidateCurrentScreen) {
                    this.validateCurrentScreenAndAdvance();
                } else {
                    this.moveToNextScreen();
                }
                break;
            case Previous:
                // Previous pops like a back press; at the root there is nothing to pop, and the
                // client gets PREVIOUS_ACTION_AT_START.
                if (this.mRouter.handleBack()) {
                    PrimerLog.d(TAG, "Router handled the back press. controller should be popped");
                } else {
                    this.handleExperienceError(new ExperienceError(
                        ExperienceError.PREVIOUS_ACTION_AT_START,
                        "PREVIOUS action called when nothing is before it"));
                }
                break;
            case JumpToScreen:
                JumpToScreenAction jumpToScreenAction = (JumpToScreenAction) action;
                this.jumpToScreen(jumpToScreenAction.getJumpToScreenName());
                break;
            case SwapToScreen:
                SwapToScreenAction swapToScreenAction = (SwapToScreenAction) action;
                this.performSwapToScreen(swapToScreenAction.getScreenName());
                break;
            case PopToScreen:
                PopToScreenAction popToScreenAction = (PopToScreenAction) action;
                this.popToScreen(popToScreenAction);
                break;
            case Submit:
                if (shouldValidateCurrentScreen) {
                    // Submit first has the client validate the current screen's fields, with a
                    // null result counting as valid, then submits the whole flow carrying the
                    // action's success action.
                    this.validateCurrentScreen(new ValidateScreenCallback() {
                        @Override
                        public void onValidationComplete(ValidationResult result) {
                            if (result == null || result.isValid()) {
                                performSubmitAction(action.getSuccessAction());
                            } else {
                                handleScreenInvalidated(result);
                            }
                        }
                    });
                } else {
                    this.performSubmitAction(action.getSuccessAction());
                }
                break;
            case Purchase:
                PurchaseAction purchaseAction = (PurchaseAction) action;
                // set members for easy access later
                this.mPendingAction = purchaseAction;
                this.mIsExpectingUserCallback = true;
                Inventory currentInventory = this.mPurchaseManager.getCurrentInventory();
                // SKU details come from the cached inventory and are null when no inventory is
                // loaded or it lacks the product; handlePurchaseComplete then does not continue.
                this.mPendingSkuDetails =
                    currentInventory == null ? null :
                        currentInventory.getSkuDetails(purchaseAction.getProductId());

                // Products map to "inapp" and any other type to "subs", the Google Play billing
                // item types.
                this.mExperienceCallback.handlePurchaseRequested(
                    new PrimerPurchase(
                        ProductType.Product
                            .equals(purchaseAction.getProductType()) ? "inapp" : "subs",
                        purchaseAction.getProductId()));
                break;
            case Close:
                // Closing while signed out hands every collected property of the flow to the
                // client before the experience finishes.
                if (!this.mUserManager.isLoggedIn()) {
                    // if user isn't logged in, notify client we are leaving experience
                    Map<String, Object> propertiesToSave =
                        this.mValidationManager.getAllProperties(this.mCurrentFlow.getScreenKeys());
                    this.mValidationCallback.willCloseWithFields(propertiesToSave);
                }

                this.mExperienceCallback.handleExperienceFinished();

                // The completion event names the current screen when there is one, otherwise just
                // the flow.
                Screen currentScreen = getCurrentScreen();

                // flow complete event
                if (null == currentScreen) {
                    mEventsManager.schedulePrimerEvent(new FlowCompleteEvent(mCurrentFlow));
                } else {
                    mEventsManager.schedulePrimerEvent(new FlowCompleteEvent(currentScreen));

                }
                break;
            case StartFlow:
                StartFlowAction startFlowAction = (StartFlowAction) action;
                // Pushes the named flow on top of the current stack with animation, so back can
                // return to the previous flow's screens.
                this.displayFlow(startFlowAction.getFlowKey(), null, false, true);
                break;
            case LoginWithFacebook:
                this.logInWithFacebook((LoginWithFacebookAction) action);
                break;
            case OpenURL:
                this.handleDeepLink((OpenURLAction) action);
                break;
            case OpenSettings:
                this.mExperienceCallback.startInstalledAppDetailsActivity();
                break;
            case Alert:
                // An alert action without usable dialog data is logged and ignored.
                try {
                    this.displayActionAlertDialog(action);
                } catch (JSONException jsonException) {
                    PrimerLog.e(TAG,
                        "Trying to show an alert with no action data. Please check your flow configuration");
                }
                break;
            case DelayAction:
                this.performDelayAction((DelayAction) action);
                break;
            case SubmitFields:
                this.performSubmitFieldsAction((SubmitFieldsAction) action);
                break;
            case Permission:
                this.performPermissionAction(getActivityContext(), (PermissionAction) action);
                break;
            case SubmitTrigger:
                this.performSubmitTriggerAction((SubmitTriggerAction) action);
                break;
            default:
                break;
        }
    }

    /** Post action after a delay. */
    void performDelayAction(final DelayAction action) {
        // After the delay, the success action runs on the main thread without screen validation.
        PrimerLog.d(TAG, "performing delayed action %s after %d milliseconds",
            action.getSuccessAction(), action.getDelayMilliseconds());
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAction(action.getSuccessAction(), false);
            }
        }, action.getDelayMilliseconds());
    }

    /** If all permissions granted, perform next action, otherwise ask client to request them. */
    void performPermissionAction(Context context, final PermissionAction permissionActions) {
        // The action is stored first so it is available whichever branch runs.
        if (permissionActions == null) {
            PrimerLog.w(TAG,
                "Permission action is not defined. Please check your flow configuration");
            return;
        }

        // set members for easy access later
        this.mPendingAction = permissionActions;

        // Permissions already granted skip the client entirely: the granted action runs if
        // configured, else the success action, and no callback is expected.
        if (PermissionUtils.isPermissionGranted(context, permissionActions.getPermissionTypes())) {

            if (permissionActions.getPermissionGrantedAction() != null) {
                this.performAction(permissionActions.getPermissionGrantedAction(), false);
            } else {
                this.performAction(permissionActions.getSuccessAction(), false);
            }
        } else {
            // Expecting callback from client activity
            this.mIsExpectingUserCallback = true;
            // Otherwise the client requests the permissions, and the outcome comes back through
            // onRequestPermissionsResult.
            this.mExperienceCallback.requestPermissions(permissionActions.getPermissionTypes());
        }
    }

    /**
     * Validation on all fields will be kicked off to client. If there is an error,
     * {@link #handleSubmissionFailure(ValidationResult)} will be called. Otherwise,
     * {@code successAction} is performed.
     * @param successAction The success action, failure action is one we don't control.
     */
    void performSubmitAction(final Action successAction) {
        // Type, validation manager and screen keys are captured before the asynchronous client
        // call, so the submission uses the flow current at this moment.
        final ExperienceType currentType = this.getCurrentExperienceType();
        final ValidationManager validationProvider = this.mValidationManager;
        final List<String> screenKeys = this.mCurrentFlow.getScreenKeys();

        this.validateFlow(currentType, validationProvider.getAllProperties(screenKeys),
            new ValidateFlowCallback() {
                @Override
                public void onValidationComplete(ValidationResult validationResult,
                    String userId) {
                    // A missing user id fails the submission even with a valid result, while a
                    // null result with a user id counts as success.
                    if (userId == null || (validationResult != null && !validationResult.isValid())) {
                        handleSubmissionFailure(validationResult);
                    } else {
                        // Success, so store the result and advance with the success action.
                        mUserManager.handleSubmissionResult(currentType, userId,
                            getCurrentScreen(),
                            validationProvider.getSavableProperties(
                                mCurrentFlow.getScreenKeys()));
                        // Set before the success action runs, so a screen it pushes becomes the
                        // new root through pushScreenController and back cannot return into the
                        // submitted flow.
                        mShouldSetRootOnNextTransaction = true;
                        performAction(successAction, false);
                    }
                }

                @Override
                public void onResetPasswordComplete(ValidationResult validationResult) {
                    // Password recovery needs no user id; with no success action the router goes
                    // back one screen.
                    if (validationResult != null && !validationResult.isValid()) {
                        handleSubmissionFailure(validationResult);
                    } else if (successAction == null) {
                        mRouter.handleBack();
                    } else {
                        performAction(successAction, false);
                    }
                }
            });
    }

    /** Cache the action to perform after the client calls back with handleFields(boolean). */
    void performSubmitFieldsAction(SubmitFieldsAction fieldsAction) {
        // Stored for fieldsHandled or fieldsHandledAdvanceToScreen, which read its success action
        // and then clear it; both also hide the overlay shown here.
        this.mPendingAction = fieldsAction;

        if (fieldsAction.getShouldPresentLoadingOverlay()) {
            this.setUIValidationEnabled(true);
        }

        this.mIsExpectingUserCallback = true;
        // Fields from every screen of the current flow are sent, not only those of the current
        // screen.
        Map<String, Object> allProperties =
            this.mValidationManager.getAllProperties(this.mCurrentFlow.getScreenKeys());

        this.mExperienceCallback.handleFields(allProperties);
    }

    /** Show loading overlay if specified, then let the client handle the trigger. */
    void performSubmitTriggerAction(final SubmitTriggerAction action) {
        PrimerLog.d(TAG, "performSubmitTriggerAction");
        String trigger = action.getTriggerName();

        // An empty or null trigger name stops before the overlay is shown, so nothing is left
        // blocking input.
        if (TextUtils.isEmpty(trigger)) {
            PrimerLog.w(TAG, "Empty trigger name. Cannot execute action");
            return;
        }

        if (action.getShouldPresentLoadingOverlay()) {
            // show loading overlay for clients UX
            this.setUIValidationEnabled(true);
        }

        // Trigger submissions use neither mIsExpectingUserCallback nor mPendingAction; the
        // callback closes over the action, hides the overlay, then runs its success or failure
        // action.
        this.mValidationCallback.handleTrigger(trigger, new TriggerCallback() {
            @Override public void handled(boolean isSuccess) {
                PrimerLog.d(TAG,
                    "performSubmitTriggerAction - received response == " + isSuccess);

                setUIValidationEnabled(false);
                Action actionToPerform =
                    isSuccess ? action.getSuccessAction() : action.getFailureAction();
                performAction(actionToPerform, false);
            }
        });
    }

    /** Replaces the top controller with the screen for the supplied key. */
    void performSwapToScreen(String screenKey) {
        // The log line reads mCurrentController before any check, so a swap expects a screen to be
        // current.
        PrimerLog.d(TAG, "performSwapToScreen() current controller = " + this.mCurrentController.toString());

        if (screenKey == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to swap to. Please check your flow configuration");
            return;
        }

        Screen destination = this.mFlowManager.getScreenForKey(screenKey);
        if (destination == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to swap to. Please check your flow configuration");
            return;
        } else {
            // Unlike jumpToScreen, a swap to a screen that should be skipped does nothing rather
            // than moving forward.
            if (this.shouldSkipScreen(destination)) {
                PrimerLog.d(TAG,
                    "swap to screen action swaps to a screen that should not be shown. Will " +
                        "stay put.");
                return;
            }
        }

        ScreenController anotherController =
            ScreenControllerFactory.createScreenController(destination, this.mContainerView);
        if (!anotherController.isControllerValid()) {
            PrimerLog.e(TAG,
                "Unable to inflate Screen with key %s. Please check the screen json configuration",
                screenKey);
            return;
        }

        // The destination replaces the top entry, so the backstack does not grow; it fades in and
        // slides out when later popped.
        this.mRouter.replaceTopController(
            RouterTransaction.with(anotherController)
                .pushChangeHandler(new FadeChangeHandler(sTransitionDuration))
                .popChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                .tag(screenKey));
        // pre-warm the next screen in the flow to reduce loading times.
        this.warmCacheForNextScreen(destination);
    }

    /** Pops to the screen given in {@code action}. */
    void popToScreen(PopToScreenAction action) {
        // Expects a current controller, both for this log line and as the upper end of the
        // validation clearing below.
        PrimerLog.d(TAG, "popToScreen() current controller = " + this.mCurrentController.toString());

        String screenKey = action.getPopToScreenName();
        if (screenKey == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to pop to. Please check your flow configuration");
            return;
        }

        Screen destination = this.mFlowManager.getScreenForKey(screenKey);
        if (destination == null) {
            PrimerLog.w(TAG,
                "Primer could not find a screen to pop to with key %s. Please check your flow configuration",
                screenKey);
            return;
        } else {
            // A destination that should be skipped leaves the user where they are.
            if (this.shouldSkipScreen(destination)) {
                PrimerLog.d(TAG,
                    "pop to screen action pops to a screen that should not be shown. Will " +
                        "stay put");
                return;
            }
        }

        // clear validation group and input data for all screens above this tag
        if (action.shouldClearValidationCache()) {
            // Validation data for the screens between the shown one and the destination is cleared
            // before the pop starts.
            this.mValidationManager.clearValidationGroupsPopToScreen(this.mCurrentController.getScreen(), screenKey);
        }

        // If the backstack has this screen, pop to it just like any back button press.
        // otherwise, set a new controller for it as the root.
        if (!this.mRouter.popToTag(screenKey,
            new HorizontalChangeHandler(sTransitionDuration))) {

            // popToTag returned false because no entry carries that tag, so a fresh controller
            // becomes the root without a transition; if it cannot be built, the stack is left as
            // it was.
            ScreenController anotherController =
                ScreenControllerFactory.createScreenController(destination, this.mContainerView);
            if (anotherController.isControllerValid()) {
                this.mRouter.setRoot(
                    RouterTransaction.with(anotherController).tag(screenKey));
                PrimerLog.d(TAG,
                    "No Screen found with key %s. Created new controller and set as root",
                    screenKey);
            }
        }
    }

    /** Pushes a controller for the given Screen onto the backstack. */
    void pushScreenController(Screen screen) {
        // Entries are tagged with the screen key, which popToScreen and handleSubmissionFailure
        // later find with popToTag.
        String screenKey = screen.getKey();

        // create a controller from that screen and push it onto the current flow
        ScreenController anotherController =
            ScreenControllerFactory.createScreenController(screen, this.mContainerView);

        if (anotherController.isControllerValid()) {
            // The flag from a successful submission is consumed by the first buildable screen,
            // which becomes the root, dropping earlier screens, and gets no pop handler since
            // nothing lies below it.
            if (this.mShouldSetRootOnNextTransaction) {
                this.mShouldSetRootOnNextTransaction = false;
                this.mRouter.setRoot(
                    RouterTransaction.with(anotherController)
                        .pushChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                        .tag(screenKey));
            } else {
                this.mRouter.pushController(
                    RouterTransaction.with(anotherController)
                        .pushChangeHandler(
                            new HorizontalChangeHandler(sTransitionDuration))
                        .popChangeHandler(new HorizontalChangeHandler(sTransitionDuration))
                        .tag(screenKey));
            }

        } else {
            PrimerLog.e(TAG, "Error with JSON for screen with key: " + screenKey);
        }
    }

    /** Restore members that were saved in {@link #saveInstanceState(Bundle)}. */
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Missing keys fall back to false and null, leaving no pending callback. The current
        // screen and flow are not read here; they return through the constructor adopting the
        // restored backstack top.
        this.mIsExpectingUserCallback = savedInstanceState.getBoolean(
            STATE_KEY_EXPECTING_CALLBACK, false);
        this.mPendingAction =
            savedInstanceState.getParcelable(STATE_KEY_PENDING_ACTION);
        this.mPendingSkuDetails =
            savedInstanceState.getParcelable(STATE_KEY_PENDING_SKU);

        PrimerLog.d(TAG,
            "restoring member variables from saved state. pending action = %s. sku details = %s, expecting callback = %s",
            this.mPendingAction, this.mPendingSkuDetails, this.mIsExpectingUserCallback);
    }

    /**
     * Saves {@link #mIsExpectingUserCallback}, {@link #mPendingAction} and
     * {@link #mPendingSkuDetails} so a pending client callback survives recreation.
     */
    public void saveInstanceState(Bundle outState) {
        // Pending action and SKU details are written as Parcelables so a pending purchase, fields
        // or permission answer can be resumed after recreation.
        outState.putBoolean(STATE_KEY_EXPECTING_CALLBACK, this.mIsExpectingUserCallback);
        outState.putParcelable(STATE_KEY_PENDING_ACTION, this.mPendingAction);
        outState.putParcelable(STATE_KEY_PENDING_SKU, this.mPendingSkuDetails);
    }

    /** Shows or hides the loading overlay that blocks user input. */
    void setUIValidationEnabled(boolean uiValidationEnabled) {
        PrimerLog.d(TAG, "setUIValidationEnabled == " + uiValidationEnabled);
        // Hiding uses GONE, and handleBackPress treats only VISIBLE as busy.
        if (this.mValidationView != null) {
            this.mValidationView.setVisibility(uiValidationEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the screen should not be shown in the current state. */
    boolean shouldSkipScreen(Screen screen) {
        // Applies the same rule getNextScreen uses, fed the activity context and the current
        // purchase inventory, so the answer may depend on what inventory is loaded at call time.
        return ScreenUtils.shouldSkipScreen(this.getActivityContext(), screen,
            this.mPurchaseManager.getCurrentInventory());
    }

    /** Passes the dialog information along to the client. */
    void showDialogWithText(String title, String message, String positiveButton,
        String negativeButton) {
        // The client shows the dialog; a null title or negative button is passed through
        // unchanged.
        this.mExperienceCallback.showDialog(title, message, positiveButton, negativeButton);
    }

    /** Loads the cached/local data and starts the experience from it. */
    public void startCachedExperience(String experienceType, String firstScreenKey) {
        // A failure to load cached data is only logged and the flow is still attempted;
        // displayFlow then reports NO_FLOW_DEFINED if the flow cannot be found.
        try {
            this.mFlowManager.initCachedData();
        } catch (JSONException jsonException) {
            PrimerLog.e(TAG, "Exception trying load cache/local data", jsonException);
        }

        // Forces a new root and shows the first screen without animation.
        this.displayFlow(experienceType, firstScreenKey, true, false);
    }

    /**
     * Starts the named flow, optionally at the given screen.
     *
     * @param animateEntry indicates that entrance into the flow/experience should be animated, if
     * available.
     */
    public void startExperience(String experienceType, String screenOverride, boolean animateEntry) {
        // Client entry points replace the router's root, clearing any screens already on it.
        this.displayFlow(experienceType, screenOverride, true, animateEntry);
    }

    /**
     * Starts the named flow.
     *
     * @param animateEntry indicates that entrance into the flow/experience should be animated, if
     * available.
     */
    public void startExperience(String experienceType, boolean animateEntry) {
        // With no override key, the flow starts at its first showable screen.
        this.displayFlow(experienceType, null, true, animateEntry);
    }

    /**
     * Passes the fields of the current screen's validation group to the client for validation.
     * If the group has no fields, {@code screenValidationCallback} is completed immediately with
     * an empty result. Otherwise the loading overlay is shown until the client responds.
     */
    void validateCurrentScreen(final ValidateScreenCallback screenValidationCallback) {
        // Expects a current controller; the validation group is looked up by the displayed
        // screen's key.
        ValidationGroup currentGroup =
            this.mValidationManager.getGroupForPrimerRootView(this.mCurrentController.getScreen()
                .getKey());

        // A group without items completes synchronously with a new, empty ValidationResult and
        // never shows the overlay.
        if (!currentGroup.containsItems()) {
            screenValidationCallback.onValidationComplete(new ValidationResult());
            return;
        }

        // The overlay blocks back presses and input until the client calls submit, which hides it
        // before the caller's callback runs.
        this.setUIValidationEnabled(true);
        this.mValidationCallback.validateFields(currentGroup.getAllFields(),
            new ValidationCallback() {
                @Override
                public void submit(ValidationResult validationResult) {
                    setUIValidationEnabled(false);
                    screenValidationCallback.onValidationComplete(validationResult);
                }
            });

    }

    /** Calls {@link #validateCurrentScreen(ValidateScreenCallback)}. */
    void validateCurrentScreenAndAdvance() {
        // Null or valid results move on through moveToNextScreen; otherwise
        // handleScreenInvalidated shows the client's message or highlights fields and the user
        // stays put.
        PrimerLog.d(TAG, "validateCurrentScreenAndAdvance() current controller = " + this.mCurrentController
            .toString());
        // validate what we can on current screen
        this.validateCurrentScreen(new ValidateScreenCallback() {
            @Override
            public void onValidationComplete(ValidationResult validationResult) {
                if (validationResult == null || validationResult.isValid()) {
                    moveToNextScreen();
                } else {
                    handleScreenInvalidated(validationResult);
                }
            }
        });

    }

    /** Sends all fields to the client callback matching the experience type. */
    void validateFlow(ExperienceType currentType, Map<String, Object> allFields,
        final ValidateFlowCallback validationCallback) {
        // The overlay goes up before dispatching, and each client callback hides it before
        // forwarding the result.
        this.setUIValidationEnabled(true);

        if (currentType == null) {
            // no experience type, so treat the submission as successful.
            PrimerLog.w(TAG,
                "NULL experience type. could be \"LAUNCH\" type from test screen flow.");
            // No experience type means no client call: the overlay is hidden and success is
            // reported at once with the literal user id "userId", which passes
            // performSubmitAction's null check.
            this.setUIValidationEnabled(false);
            validationCallback.onValidationComplete(new ValidationResult(), "userId");
            return;
        } else {
            switch (currentType) {
                case NewUser:
                    // NewUser and Login reply with a user id through onValidationComplete;
                    // RecoverPassword replies through onResetPasswordComplete, which takes none.
                    this.mValidationCallback.signUpWithFields(allFields,
                        new UserValidationCallback() {
                            @Override
                            public void submit(ValidationResult validationResult, String userId) {
                                setUIValidationEnabled(false);
                                validationCallback.onValidationComplete(validationResult, userId);
                            }
                        });
                    break;
                case Login:
                    this.mValidationCallback.logInWithFields(allFields,
                        new UserValidationCallback() {
                            @Override
                            public void submit(ValidationResult validationResult, String userId) {
                                setUIValidationEnabled(false);
                                validationCallback.onValidationComplete(validationResult, userId);
                            }
                        });
                    break;
                case RecoverPassword:
                    this.mValidationCallback.recoverPasswordsWithFields(allFields,
                        new ResetPasswordCallback() {
                            @Override
                            public void submit(ValidationResult validationResult) {
                                setUIValidationEnabled(false);
                                validationCallback.onResetPasswordComplete(validationResult);
                            }
                        });
                    break;
                default:
                    PrimerLog.e(TAG,
                        "Wrong experience type. Don't know which callbacks to hit for flow submission");
                    return;
            }
        }
    }

    void warmCacheForNextScreen(Screen screen) {
        // get the screen that would follow this one
        Flow flow = screen.getFlow();
        // Searches the given screen's own flow for the next showable screen after it; if there is
        // none, nothing is warmed.
        List<Screen> flowScreens = flow.getScreens();

        final Screen nextScreen = getNextScreen(screen.getIndexInFlow() + 1, flowScreens);
        if (nextScreen == null) {
            return;
        }

        // pre-warm the view data for the next screen after a short delay.
        this.mContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may be gone or finishing by the time the 1200 ms delay ends, so
                // warming happens only while it is still active.
                if (mRouter.getActivity() !=null && !mRouter.getActivity().isFinishing()) {
                    ScreenUtils.warmCacheForScreen(nextScreen, mContainerView);
                }
            }
        }, 1200L);
    }

    /**
     * Handles the Facebook graph response: passes the collected fields to the client for
     * authentication and performs the success action when it succeeds.
     */
    private class FacebookGraphRequestCallback implements
        FacebookManager.FBGraphCompleteCallback {
        /**
         * Success action of the LoginWithFacebookAction that started this login, performed with
         * validation once the client authenticates.
         */
        private final Action mSuccessAction;

        public FacebookGraphRequestCallback(Action successAction) {
            mSuccessAction = successAction;
        }

        @Override
        public void handleResponse(boolean isSuccess, String errorMessage,
            final JSONObject properties) {
            PrimerLog.d(TAG,
                "handling response from Facebook. message = %s,   properties = %s",
                errorMessage,
                properties);

            // A failed graph request shows a long toast with the error text and hides the overlay
            // set by logInWithFacebook; the user stays on the screen.
            if (!isSuccess) {
                Toast.makeText(mRouter.getActivity(),
                    "Error with FB login\n" + errorMessage,
                    Toast.LENGTH_LONG).show();

                setUIValidationEnabled(false);
                return;
            } else {
                // now hit the delegate's instance of authenticate with facebook
                Map<String, Object> allProperties =
                    mValidationManager.getAllProperties(mCurrentFlow.getScreenKeys());
                // Facebook fields are merged over the flow's collected fields, so a key present in
                // both takes the Facebook value.
                allProperties.putAll(JsonUtils.jsonToMap(properties));

                mValidationCallback.authenticateFacebookWithFields(allProperties,
                    new FacebookUserValidationCallback() {
                        @Override
                        public void submit(ValidationResult validationResult, String userId,
                            boolean isSignup) {
                            // The overlay is hidden on both outcomes before anything else happens.
                            setUIValidationEnabled(false);
                            if (userId == null ||
                                (validationResult != null && !validationResult.isValid())) {
                                // With no result a fixed message is shown; with a result its
                                // default message is shown, which may be null.
                                String customErrorMessage = null;
                                if (validationResult == null) {
                                    customErrorMessage = "No UserID, or Error Message provided";
                                } else {
                                    customErrorMessage = validationResult.getDefaultErrorMessage();
                                }

                                showDialogWithText(null, customErrorMessage, "OK", null);
                            } else {
                                // On success the user manager gets the merged properties, and the
                                // raw Facebook properties become dynamic variables under the name
                                // "facebook".
                                mUserManager.handleFacebookSubmissionResult(allProperties, userId,
                                    getCurrentScreen(), isSignup);
                                mDynamicVariableManager.appendVariablesFromJson(properties,
                                    "facebook");

                                if (mSuccessAction != null) {
                                    // Passes true, so a Next success action validates the current
                                    // screen and a Submit runs screen validation before the flow
                                    // submission.
                                    performAction(mSuccessAction, true);
                                } else {
                                    PrimerLog.w(TAG,
                                        "No Success action configured for login with facebook. Please check your flow configuration");
                                }
                            }
                        }

                    });
            }
        }
    }

    /**
     * Implemented by mPrimerExperienceHandler and handed to each adopted screen controller, which
     * reports the action, its screen and, for taps, returns and triggers, the view name.
     */
    public interface PrimerExperienceHandler {
        void backPressedWithAction(Action action, Screen screen);

        void buttonOnScreenPressedWithAction(Action action, Screen screen, String viewName);

        void keyboardReturnPressedWithAction(Action action, Screen screen, String viewName);

        void triggerWithAction(Action action, Screen screen, String viewName);
    }
}
