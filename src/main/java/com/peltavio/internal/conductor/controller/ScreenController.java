package com.peltavio.internal.conductor.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.events.deliverables.ScreenDisplayedEvent;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.ValidationManager;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.ui.ViewParser;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.ui.views.PrimerScreenContainer;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller that displays a single {@link Screen} of the experience.
 */
public class ScreenController
        extends AbstractPrimerController
        implements ControllerInteractionHandler, ImageLoadingCompleteListener {

    private static final String TAG = "ScreenController";

    protected static final String ARG_KEY_SCREEN = "screen";

    Screen mScreen;

    /**
     * Starts true and is only ever set to false, when the screen key, the screen or its root view
     * cannot be resolved.
     */
    boolean isControllerValid = true;

    PrimerRootView mPrimerRootView;

    /**
     * Receives the user interactions of this screen. Held weakly and cleared when the
     * controller starts an exit change.
     */
    WeakReference<ExperienceManager.PrimerExperienceHandler> mExperienceHandlerRef;

    @Inject
    FlowManager mFlowManager;

    @Inject
    ValidationManager mValidationManager;

    @Inject
    EventsManager mEventsManager;

    private PrimerScreenContainer mScreenContainer;

    /**
     * When a screen defines a 'backAction', it is saved here for quick access. This variable
     * can then be null checked to decide whether or not normal back navigation is used.
     * Default value is always {@code null}.
     */
    Action mBackAction = null;

    public ScreenController(final Bundle args) {
        super(args);

        // A missing key marks the controller invalid but does not stop construction; the lookup
        // below still runs with the null key.
        String screenKey = args.getString(ARG_KEY_SCREEN);
        if (screenKey == null) {
            isControllerValid = false;
        }

        // necessary to inject
        PrimerGlobalHelper.getInstance().getCoreComponent().inject(this);

        // Injection has to run before this line, since mFlowManager is only set by inject().
        mScreen = mFlowManager.getScreenForKey(screenKey);
        if (mScreen == null) {
            isControllerValid = false;
        } else {
            // The back action is read once here, so later edits to the screen json do not change
            // it.
            setupBackAction(mScreen.getJsonScreen());
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public Screen getScreen() {
        return mScreen;
    }

    public PrimerScreenContainer getScreenContainer() {
        return mScreenContainer;
    }

    /**
     * If this screen has defined a backAction use it, and not the default 'pop' changeHandler.
     */
    @Override
    public boolean handleBack() {
        boolean handled;
        // A configured back action always consumes the press, even when no handler is registered
        // and nothing else happens.
        if (mBackAction != null) {
            handled = true;
            PrimerLog.d(TAG, "handleBack() executing backAction ( %s ) defined in screen %s", mBackAction, mScreen);
            // The handler may already have been collected or cleared by an exit change, so each
            // use rechecks it.
            ExperienceManager.PrimerExperienceHandler experienceHandler = mExperienceHandlerRef == null ? null : mExperienceHandlerRef.get();
            if (experienceHandler != null) {
                experienceHandler.backPressedWithAction(mBackAction, mScreen);
            }
        } else {
            handled = super.handleBack();
        }
        return handled;
    }

    @Override
    public void handleButtonClickedWithAction(Action action, String primerViewName) {
        ExperienceManager.PrimerExperienceHandler experienceHandler = mExperienceHandlerRef == null ? null : mExperienceHandlerRef.get();
        if (experienceHandler != null) {
            experienceHandler.buttonOnScreenPressedWithAction(action, mScreen, primerViewName);
        }
    }

    /**
     * Called when the camera permission was granted; the screen container is notified.
     */
    public void handleOnCameraPermissionGranted() {
        if (mScreenContainer != null) {
            mScreenContainer.handleOnCameraPermissionGranted();
        }
    }

    /**
     * Called when the read storage permission was granted; the screen container is notified.
     */
    public void handleReadStoragePermissionGranted() {
        if (mScreenContainer != null) {
            mScreenContainer.handleReadStoragePermissionGranted();
        }
    }

    @Override
    public void handleReturnAction(Action action, String primerViewName) {
        ExperienceManager.PrimerExperienceHandler experienceHandler = mExperienceHandlerRef == null ? null : mExperienceHandlerRef.get();
        if (experienceHandler != null) {
            experienceHandler.keyboardReturnPressedWithAction(action, mScreen, primerViewName);
        }
    }

    /**
     * @return {@code true} if this Controller's underlying view was able to be parsed and created
     * correctly. {@code false} when something unexpectedly went wrong internally trying to parse
     * the experiences json.
     */
    public boolean isControllerValid() {
        return isControllerValid;
    }

    /**
     * Forwards activity results to the current screen container.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded only while a view exists; after onDestroyView the container is
        // null and the result is dropped.
        super.onActivityResult(requestCode, resultCode, data);
        if (getScreenContainer() != null) {
            getScreenContainer().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the change is an entering one, as defined in {@link ControllerChangeType},
     * we can assume the {@link Screen} has been viewed.
     */
    @Override
    protected void onChangeEnded(ControllerChangeHandler changeHandler,
                                 ControllerChangeType changeType) {
        // mEventsManager is null once onDestroy has run, so a change that ends late does not
        // schedule an event.
        if (changeType.isEnter && mEventsManager != null) {
            mEventsManager.schedulePrimerEvent(new ScreenDisplayedEvent(mScreen));
        }
    }

    /**
     * When the change is an exiting one:
     * - Remove the reference to our PrimerExperienceHandler
     */
    @Override
    protected void onChangeStarted(ControllerChangeHandler changeHandler,
                                   ControllerChangeType changeType) {
        // Clearing the handler when the exit starts means no button, back or trigger action
        // reaches it during the outgoing animation.
        if (!changeType.isEnter) {
            if (mExperienceHandlerRef != null) {
                mExperienceHandlerRef.clear();
                mExperienceHandlerRef = null;
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        PrimerLog.d(getLogTag(), "onCreateView()");
        try {

            // A missing screen still gets an empty root view and container, so later calls on the
            // container do not fail on null.
            if (mScreen == null) {
                isControllerValid = false;
                mPrimerRootView = new PrimerRootView(inflater.getContext(), "errorName");
                mPrimerRootView.addView(new LinearLayout(inflater.getContext()));
                mScreenContainer = new PrimerScreenContainer(mPrimerRootView, new ValidationGroup(""), mValidationManager, this);
                return mPrimerRootView;
            }

            // helps us add translucent + immersive sys UI
            setupStatusBarForScreen(mScreen.getJsonScreen());

            // The root view may already have been built by the factory.
            if (mPrimerRootView == null) {
                // Measuring with EXACTLY to the container size makes the layout match the
                // container, e.g. 1080 by 1920 when the container is that size.
                mPrimerRootView = ViewParser.createLayoutFromJson(inflater.getContext(), mScreen.getJsonScreen(), mScreen.getKey());

                // measure exactly to the container size
                mPrimerRootView.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.EXACTLY));
            }
            // fetch the potentially already pre-existing group...
            ValidationGroup group = mValidationManager.getGroupForPrimerRootView(mScreen.getKey());
            // Guards against the parser returning null: an empty root view stands in and the
            // controller is marked invalid.
            if (mPrimerRootView == null) {
                isControllerValid = false;
                mPrimerRootView = new PrimerRootView(inflater.getContext(), "errorName");
            }
            mScreenContainer = new PrimerScreenContainer(mPrimerRootView, group, mValidationManager, this);

        } catch (JSONException e) {
            // return an empty rootview
            isControllerValid = false;
            // On a JSON failure the returned view is not kept and no container is made, so
            // mScreenContainer stays null.
            mPrimerRootView = null;
            return new PrimerRootView(inflater.getContext(), "errorName");
        }
        return mPrimerRootView;
    }

    @Override
    protected void onDestroy() {
        // These are nulled before super so that callbacks arriving after destroy find no managers;
        // onChangeEnded checks mEventsManager for this.
        mFlowManager = null;
        mEventsManager = null;
        mValidationManager = null;
        super.onDestroy();
    }

    /**
     * Lets the {@link PrimerScreenContainer} do its cleanup, then nullifies the rootview
     * for a clean exit.
     */
    @Override
    protected void onDestroyView(View view) {
        // The container is cleaned up while the root view is still referenced, and is only dropped
        // after super has run.
        if (mScreenContainer != null) {
            mScreenContainer.onDestroyView();
        }
        mPrimerRootView = null;
        super.onDestroyView(view);
        mScreenContainer = null;
    }

    @Override
    public void onRequiredImagesLoaded(final boolean success) {
    }

    /**
     * Routes the request up to the hosting activity.
     */
    @Override
    public void requestStartActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Routes the request up to the hosting activity.
     */
    @Override
    public void requestStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Registers the handler that receives this screen's interactions; it is held weakly.
     */
    public void setPrimerExperienceHandler(final ExperienceManager.PrimerExperienceHandler handler) {
        // Only a weak reference is kept, so the controller never keeps the handler alive; callers
        // must hold a strong reference elsewhere.
        mExperienceHandlerRef = new WeakReference<>(handler);
    }

    /**
     * A null json or a missing "backAction" key leaves mBackAction null, so the default pop is
     * used.
     */
    void setupBackAction(JSONObject jsonScreen) {
        if (jsonScreen != null) {
            JSONObject backActionObj = jsonScreen.optJSONObject("backAction");
            if (backActionObj != null) {
                mBackAction = Action.ActionFactory.getAction(backActionObj);
                PrimerLog.d(TAG, "Constructed back action %s for screen %s", mBackAction, mScreen);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupStatusBarForScreen(JSONObject jsonScreen) {
        // A missing key yields null, which both style comparisons below treat as neither
        // "disabled" nor "black".
        String statusBarStyle = jsonScreen.optString("statusBarStyle", null);
        if (getRouter() != null && getRouter().getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Window w = getActivity().getWindow();
                View decorView = w.getDecorView();
                // The flags start from the decor view's system UI flags, and only the bits
                // handled below are set or cleared before they are applied.
                int visibility = decorView.getSystemUiVisibility();

                if ("disabled".equalsIgnoreCase(statusBarStyle)) {
                    visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                // The light status bar flag and setStatusBarColor need API 23, so below it only
                // the fullscreen bit is changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    // With the layout drawn under the now transparent status bar, the screen
                    // content fills the full height.
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    if ("black".equalsIgnoreCase(statusBarStyle)) {
                        visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                }
                decorView.setSystemUiVisibility(visibility);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ").append(getClass().getSimpleName()).append(", ");
        sb.append("isControllerValid = " + isControllerValid).append(", ");
        sb.append("screen = " + mScreen).append(" }");

        return sb.toString();
    }
}
