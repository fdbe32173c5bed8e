/*
 * Binds a tree of Primer views to one shared validation group and sends button clicks, keyboard
 * Done actions, selection-group clicks and image-picker results on to the controller delegate. The
 * constructor walks the tree once to attach validation items, reusing the group's item for each
 * user property name. It also registers for the root view's window callbacks. Attaching to the
 * window walks the tree again to set listeners and collect the Submit, Next and SubmitFields
 * buttons, whose validated state follows the group. Those actions are held back while the group is
 * invalid, and the first error is shown; when a verified pin input exists, an asynchronous phone
 * check runs before the delegate is told. Detaching clears the collected buttons, the delegate and
 * any pending phone requests.
 */
package com.peltavio.internal.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.peltavio.R;
import com.peltavio.internal.conductor.controller.ControllerInteractionHandler;
import com.peltavio.internal.exception.PMRIllegalStateException;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.manager.ValidationManager;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.ActionType;
import com.peltavio.internal.ui.views.widgets.PrimerButton;
import com.peltavio.internal.ui.views.widgets.PrimerDropdown;
import com.peltavio.internal.ui.views.widgets.PrimerEditText;
import com.peltavio.internal.ui.views.widgets.PrimerErrorMessageTextView;
import com.peltavio.internal.ui.views.widgets.PrimerImagePicker;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput;
import com.peltavio.internal.ui.views.widgets.PrimerPhoneVerifiedPinInput;
import com.peltavio.internal.ui.views.widgets.PrimerSelectionGroup;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.PermissionUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Acts as the listener for IME actions from keyboard performers, for window attach and detach of
 * the root view, and for validity and pin callbacks from the validated views bound to it.
 */
public class PrimerScreenContainer
        implements TextView.OnEditorActionListener,
                   PrimerRootView.OnWindowStatusChangedListener,
                   PrimerPhonePinInput.PinValidationChangeHandler {

    private static final String TAG = "PrimerScreenContainer";
    /**
     * Holds one ValidationItem per user property name; views bound here share the group's item
     * when it already has one.
     */
    private final ValidationGroup mValidationGroup;
    final PrimerRootView mPrimerRootView;
    private final ValidationManager mValidationManager;
    ControllerInteractionHandler mControllerDelegate;
    /**
     * Set to the picker that was last tapped, or to the last picker visited during setup;
     * handleActivityResult writes the chosen photo into it.
     */
    PrimerImagePicker mPrimerImagePicker;
    /**
     * Absolute path of the temp image file prepared for a camera capture, or null when none is
     * pending.
     */
    String mTmpImagePickerFilePath = null;
    PrimerPhoneVerifiedPinInput mPrimerPhoneVerifiedPinInput;
    /**
     * Progress view looked up on attach and shown while pin verification runs.
     */
    View mValidatingView = null;
    PhoneManager mPhoneManager = null;
    ImagePickerUtility imagePickerUtility = new ImagePickerUtility();
    PrimerErrorMessageTextView mErrorMessageTextView;

    /**
     * Only buttons whose action is SubmitFields, Next or Submit; filled on window attach and
     * cleared on detach; validation can block only these.
     */
    Set<PrimerButton> mSubmissionButtonsForValidation = new HashSet<>();

    View.OnClickListener mActionButtonListener = new View.OnClickListener() {

        /**
         * @param action
         * @return whether the action will be passed up to the delegate without requiring validation.
         */
        boolean isActionNonBlocking(Action action) {
            // Navigation and alert types bypass validation and pin verification; every other type
            // goes through isBlockedByValidation, which lets through any button that is not in the
            // submission set.
            boolean isNonBlocking;
            switch (action.getType()) {
                case JumpToScreen:
                case Previous:
                case PopToScreen:
                case Alert:
                    isNonBlocking = true;
                    break;
                default:
                    isNonBlocking = false;
            }
            return isNonBlocking;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof PrimerButton) {
                PrimerButton button = (PrimerButton) v;
                Action action = button.getAction();
                // a button with no action does nothing
                if (action == null) {
                    return;
                }

                // first determine if the action is blocked by validation rules,
                // some actions such as Jump, Back, Pop and Alert are not blocked by validation and will be passed
                // straight through
                if (isActionNonBlocking(action)) {
                    PrimerLog.d(TAG, "mActionButtonListener. Action: %s is not blocking validation. Will pass up to " +
                            "the delegate", action.getType());
                    mControllerDelegate.handleButtonClickedWithAction(action, button.getName());

                } else if (!isBlockedByValidation((PrimerButton) v)) {
                    PrimerLog.d(TAG, "mActionButtonListener. ScreenContainer did not handle the button press, will " +
                            "notify theexperience handler");
                    // the input is valid, so we kick off pin validation if the view is available, otherwise we  will
                    // just pass it up to the delegate

                    if (mPrimerPhoneVerifiedPinInput != null) {
                        // Pin verification is asynchronous; the delegate receives the action only
                        // once the phone check reports valid.
                        performPinVerification(action);
                    } else {
                        mControllerDelegate.handleButtonClickedWithAction(action, button.getName());
                    }
                }
            }
        }
    };
    PrimerSelectionGroup.OnSelectionGroupClickListener mOnSelectionGroupClickListener = new PrimerSelectionGroup.OnSelectionGroupClickListener() {
        @Override
        public void onClick(String name,
                            Action action) {
            // Clicks without an action, or with a null or empty name, are dropped.
            if (action != null && !TextUtils.isEmpty(name)) {
                mControllerDelegate.handleButtonClickedWithAction(action, name);
            }
        }
    };
    View.OnClickListener mImagePickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers which picker was tapped so the activity result and the close listener act
            // on that picker; the temp path is reset for the new attempt.
            mPrimerImagePicker = (PrimerImagePicker) v;
            mTmpImagePickerFilePath = null;
            Uri tmpUri = null;

            // Without a camera only the gallery is offered; with one, the path depends on whether
            // external storage permission is required and on runtime camera and read-storage
            // grants.
            if (mPrimerRootView.getContext()
                               .getPackageManager()
                               .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                if (imagePickerUtility.isExternalStoragePermissionRequired()) {
                    imagePickerUtility.showChooseActionDialog(v.getContext(),
                                                              mControllerDelegate,
                                                              mImagePickerClosedListener);
                } else {
                    // The temp file is created before the permission check so the same URI can go
                    // to either dialog; it stays null if the file cannot be created.
                    tmpUri = prepareTmpFileForCameraIntent(v.getContext(), tmpUri);

                    // The permission dialog appears only where permissions are requested at
                    // runtime and camera or read-storage is not granted; it casts the view's
                    // context to Activity.
                    if (PermissionUtils.canRequestPermissionsAtRuntime() &&
                        (PermissionUtils.isCameraPermissionNotGranted(v.getContext()) ||
                         PermissionUtils.isReadStoragePermissionNotGranted(v.getContext()))) {
                        imagePickerUtility.showNoCameraPermissionActionDialog((Activity) v.getContext(),
                                                                              mControllerDelegate,
                                                                              mImagePickerClosedListener,
                                                                              tmpUri);
                    } else {
                        imagePickerUtility.showCameraAndGalleryChooser(v.getContext(), tmpUri, mControllerDelegate);
                    }
                }
            } else {
                imagePickerUtility.showGalleryChooser(mControllerDelegate);
            }
        }
    };

    /**
     * This listener is notified when the user completed an action on
     * the ImagePicker's dialog
     */
    ImagePickerUtility.ImagePickerClosedListener mImagePickerClosedListener = new ImagePickerUtility.ImagePickerClosedListener() {
        @Override
        public void onClose() {
            // After the dialog closes, the picker's own error is shown if its item is still
            // invalid.
            if (mPrimerImagePicker != null) {
                ValidationItem validationItem = mPrimerImagePicker.getValidationItem();
                if (!validationItem.isValid()) {
                    showErrorMessageView(validationItem.getErrorMessage());
                }
            }
        }
    };

    public PrimerScreenContainer(
            PrimerRootView rootView,
            ValidationGroup validationgroup,
            ValidationManager validationManager,
            ControllerInteractionHandler controllerDelegate) {
        mValidationGroup = validationgroup;
        this.mPrimerRootView = rootView;
        this.mValidationManager = validationManager;
        // Used later for pin checks and cancelled on detach.
        mPhoneManager = mValidationManager.getPhoneManager();
        // Attach and detach callbacks drive setupViewsRecursive and the teardown in
        // onRootViewDetachedFromWindow.
        this.mPrimerRootView.setOnWindowStatusChangedListener(this);
        // A null delegate is rejected at construction because every click path calls it.
        if (controllerDelegate == null) {
            throw new PMRIllegalStateException(
                    "ScreenContainer is Null. make sure the ref to this is maintained by the ScreenController");
        } else {
            mControllerDelegate = controllerDelegate;
        }

        // Only validation items are bound here; click listeners and submission buttons are
        // collected once the root is attached to a window.
        setupValidationOnViewRecursive(rootView);

        onValidityChanged();
    }

    /**
     * Deletes the pending temp file and forgets its path, so a later result cannot point the
     * picker at it.
     */
    private void cleanupCameraTmpFile() {
        CommonUtils.deleteFile(mTmpImagePickerFilePath);
        mTmpImagePickerFilePath = null;
    }

    private View getUiValidatingView() {
        // Searches from the topmost view of the hierarchy rather than only this screen's tree, so
        // the indicator can sit outside the screen layout.
        return mPrimerRootView.getRootView()
                              .findViewById(R.id.validation);
    }

    /**
     * Returns the passed-in URI unchanged when creation returns null or throws; on success it also
     * records the file's absolute path.
     */
    private Uri prepareTmpFileForCameraIntent(Context context, Uri tmpUri) {
        try {
            File tmpImageFile = CommonUtils.createImageFile(context);
            if (tmpImageFile != null) {
                tmpUri = Uri.fromFile(tmpImageFile);
                mTmpImagePickerFilePath = tmpImageFile.getAbsolutePath();
            }
        } catch (IOException ex) {
            PrimerLog.e(TAG, "Error occurred while creating the File", ex);
        }
        return tmpUri;
    }

    private void setupValidationOnPrimerView(PrimerValidatedView primerValidatedView) {
        ValidationItem validationItem = primerValidatedView.getValidationItem();
        if (validationItem != null) {
            // Items are shared by user property name: if the group already has one, for example
            // from another view with the same property, this view is rebound to it and its own
            // item is not added.
            ValidationItem sharedValidationItem = mValidationGroup.getItemForName(validationItem.getUserPropertyName());
            if (sharedValidationItem != null) {
                primerValidatedView.setValidationItem(sharedValidationItem);
            } else {

                // the item is new to the group: pin inputs are marked Internal and secure text entries are marked
                // Secure before the item is added
                if (primerValidatedView instanceof PrimerPhonePinInput) {

                    // Internal and Secure are set only on first insertion; a view that reuses an
                    // existing item leaves that item's level as it was.
                    validationItem.setVisibilityLevel(ValidationItem.VisibilityLevel.Internal);
                } else if (primerValidatedView instanceof PrimerEditText && (((PrimerEditText) primerValidatedView).isSecureTextEntry() || mValidationManager.isItemSecure(
                        primerValidatedView.getValidationItem()))) {

                    // Secure applies when the edit text masks its input or the validation manager
                    // flags the item as secure.
                    validationItem.setVisibilityLevel(ValidationItem.VisibilityLevel.Secure);
                }

                mValidationGroup.addValidationItem(validationItem.getUserPropertyName(), validationItem);
            }

            // Each bound view reports validity changes here, and each binding refreshes the button
            // state at once.
            primerValidatedView.setValidationChangeHandler(this);
            onValidityChanged();
        }
    }

    /**
     * Submit wins over Next whatever the order; if several buttons share a type, the one the
     * unordered HashSet yields last wins. Returns null when neither type is present, so
     * SubmitFields alone gives null.
     */
    Action getPrimaryActionFromButtons() {
        Action primaryAction = null;
        Action nextAction = null;
        for (PrimerButton button : mSubmissionButtonsForValidation) {
            Action action = button.getAction();
            if (action.getType() == ActionType.Submit) {
                primaryAction = action;
            } else if (action.getType() == ActionType.Next) {
                nextAction = action;
            }
        }

        if (primaryAction == null) {
            primaryAction = nextAction;
        }
        return primaryAction;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 113 updates the picker; every other outcome deletes
        // the pending temp file.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 113) {
                // A missing intent or data URI makes the prepared temp file the photo source; a
                // returned URI takes priority, and the temp file is then deleted.
                boolean useTmpFile = data == null || data.getData() == null;
                if (useTmpFile) {
                    if (mTmpImagePickerFilePath != null) {
                        mPrimerImagePicker.setPhotoUri(Uri.fromFile(new File(mTmpImagePickerFilePath)));
                    }
                } else {
                    mPrimerImagePicker.setPhotoUri(data.getData());
                    CommonUtils.deleteFile(mTmpImagePickerFilePath);
                }
                // The path is forgotten, but the file is kept when it became the photo.
                mTmpImagePickerFilePath = null;
            } else {
                cleanupCameraTmpFile();
            }
        } else {
            cleanupCameraTmpFile();
        }
    }

    public void handleOnCameraPermissionGranted() {
        // Discards the file from the earlier attempt and creates a fresh one; the chooser gets a
        // null URI if creation fails.
        cleanupCameraTmpFile();

        Uri tmpUri = prepareTmpFileForCameraIntent(mPrimerRootView.getContext(), null);
        imagePickerUtility.showCameraChooser(mPrimerRootView.getContext(), mControllerDelegate, tmpUri);
    }

    public void handleReadStoragePermissionGranted() {
        // Any pending camera file is dropped because only the gallery is offered after this grant.
        cleanupCameraTmpFile();
        imagePickerUtility.showGalleryChooser(mControllerDelegate);
    }

    void hideErrorMessageView() {
        if (mErrorMessageTextView != null) {
            mErrorMessageTextView.hide();
        }
    }

    /**
     * @param buttonTapped
     * @return boolean signifying whether this button press event will be blocked by validation rules.
     *
     * Will block submission button press events, when the group is not validated
     */
    public boolean isBlockedByValidation(PrimerButton buttonTapped) {
        boolean isBlocked = false;
        // If the button is not a validation button, it is let through ( ex: jumpToScreen.)
        if (!mSubmissionButtonsForValidation.contains(buttonTapped)) {
            PrimerLog.d(TAG, "button pressed is not blocked by validation. Will not handle this button press event");
        }
        // if the group is validated, a PrimerButton press will proceed normally
        else if (isGroupValidated()) {
            PrimerLog.d(TAG, "button pressed is a validation button, and the group is validated. we will not consume " +
                    "this event. ");
        }
        // if the group is not validated, we consume the button press and show errors to the user
        else {
            PrimerLog.d(TAG, "button pressed is a validation button, and the group is NOT validated. we will consume" +
                    " this event, and show errors for invalid items");
            // Blocking also shows errors and focuses the first invalid view it finds, so each
            // check that fails has that visible side effect.
            isBlocked = true;
            showErrorForInvalidItems();
        }
        return isBlocked;
    }

    public boolean isGroupValidated() {
        return mValidationGroup.isValid();
    }

    /**
     * Detaches items, handlers and listeners from every view so they no longer refer to this
     * container or the group.
     */
    public void onDestroyView() {
        if (mPrimerRootView != null) {
            unsetValidationItemsOnViews(mPrimerRootView);
        }
    }

    @Override
    public boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event) {
        boolean handled = false;
        if (v instanceof KeyboardActionPerformer) {
            Action returnAction = ((KeyboardActionPerformer) v).getReturnAction();
            // Handles only IME Done from a focused view that has a return action; anything else
            // returns false and the system default applies.
            if (actionId == EditorInfo.IME_ACTION_DONE && returnAction != null && v.hasFocus()) {

                boolean shouldPropagate = true;

                // All buttons follow the one group, so the first one checked blocks exactly when
                // the group is invalid and its errors appear even though no button was tapped;
                // with no submission buttons the action always propagates.
                for (PrimerButton button : mSubmissionButtonsForValidation) {
                    if (isBlockedByValidation(button)) {
                        // stop on first invalid button
                        shouldPropagate = false;
                        break;
                    }
                }

                // Views that are not validated views report an empty field name.
                String fieldName = "";
                if (v instanceof PrimerValidatedView) {
                    fieldName = ((PrimerValidatedView) v).getName();
                }
                if (shouldPropagate) {
                    mControllerDelegate.handleReturnAction(returnAction, fieldName);
                } else {
                    PrimerLog.d(TAG, "Container still has an invalid button...");
                }

                // Done is consumed even when blocked, so the editor's default Done handling does
                // not run.
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onPinAccepted() {
        // When the user has successfully perform a pin entry, we notify the controller via the button
        Action primaryAction = getPrimaryActionFromButtons();
        // Sends the primary Submit or Next action under the fixed name "pin"; nothing happens if
        // no such button exists.
        if (primaryAction != null) {
            mControllerDelegate.handleButtonClickedWithAction(primaryAction, "pin");
        }
    }

    @Override
    public void onRootViewAttachedToWindow() {
        // Runs on each attach; the HashSet keeps a button from being collected twice.
        setupViewsRecursive(mPrimerRootView);
        // The buttons just collected get their first validated state.
        refreshButtonValidationState();
        mValidatingView = getUiValidatingView();
        mValidationGroup.logStatus();
    }

    @Override
    public void onRootViewDetachedFromWindow() {
        // Clears forced error display so the screen does not keep errors forced on after it leaves
        // the window.
        resetErrorOverridesForValidationItems();
        mPrimerRootView.setOnWindowStatusChangedListener(null);
        mSubmissionButtonsForValidation.clear();
        mControllerDelegate = null;
        // Cancels phone validation requests started by performPinVerification.
        mPhoneManager.cancelRequests();
        mValidatingView = null;
    }

    @Override
    public void onValidityChanged() {
        refreshButtonValidationState();
    }

    @Override
    public void onViewInvalidated() {
        // if a primerView fires its onViewInvalidated, the screen container will show an Error
        showErrorForInvalidItems();
    }

    void performPinVerification(final Action successAction) {

        // The pin is read once here; edits made during the request are not seen.
        String pin = mPrimerPhoneVerifiedPinInput.getText()
                                                 .toString();

        // Shown for the length of the request and hidden in the callback whatever the result.
        mValidatingView.setVisibility(View.VISIBLE);
        mPhoneManager.validatePhoneNumber(pin, new PhoneManager.PhoneValidationCallback() {
            @Override
            public void onResult(boolean isValid) {
                mValidatingView.setVisibility(View.GONE);
                if (isValid) {
                    // On success the button's action is forwarded under the pin input's name, not
                    // the button's name.
                    mControllerDelegate.handleButtonClickedWithAction(successAction,
                                                                      mPrimerPhoneVerifiedPinInput.getName());
                } else {
                    String errorMessage = mPrimerPhoneVerifiedPinInput.getValidationItem()
                                                                      .getErrorMessage();
                    showErrorMessageView(errorMessage);
                }
            }
        });
    }

    void refreshButtonValidationState() {
        Iterator<PrimerButton> iterator = mSubmissionButtonsForValidation.iterator();
        while (iterator.hasNext()) {
            PrimerButton button = iterator.next();
            // Every submission button gets the same state, since all follow the single group's
            // validity.
            button.setStateIsValidated(mValidationGroup.isValid());
        }
        // After the buttons, the error view is hidden when the group is valid, or when it shows
        // something other than the first invalid item's message.
        refreshErrorMessageViewState();
    }

    void refreshErrorMessageViewState() {
        if (mValidationGroup.isValid()) {
            hideErrorMessageView();
        } else {
            LinkedList<ValidationItem> invalidItems = mValidationGroup.getInvalidItems();
            if (!invalidItems.isEmpty()) {
                // A null message is treated as empty so the comparison below gets a non-null
                // string.
                String errorMessage = invalidItems.getFirst()
                                                  .getErrorMessage() == null ? "" : invalidItems.getFirst()
                                                                                                .getErrorMessage();
                sanitizeErrorMessageIfNeeded(errorMessage);
            }
        }
    }

    public void resetErrorOverridesForValidationItems() {
        for (ValidationItem item : mValidationGroup.getAllItems()) {
            item.setShouldForceShowErrorMessage(false);
        }
    }

    void sanitizeErrorMessageIfNeeded(String firstInvalidItemErrorMessage) {
        if (mErrorMessageTextView != null) {

            // The view is hidden, not updated, when its text differs: showing "Required" while the
            // first invalid item now says "Too short" hides it, but matching text stays visible.
            if (!firstInvalidItemErrorMessage.equals(mErrorMessageTextView.getText())) {
                mErrorMessageTextView.hide();
            }
        }
    }

    void setupValidationOnViewRecursive(View v) {
        // A dropdown is not descended into; it falls to the validated-view branch and is bound as
        // a single view if it implements PrimerValidatedView.
        if (v instanceof ViewGroup && !(v instanceof PrimerDropdown)) {
            ViewGroup vg = (ViewGroup) v;
            int numChildren = vg.getChildCount();
            // Recursion covers every nesting level; a non-dropdown ViewGroup that is itself a
            // validated view is not bound, only its children are.
            for (int i = 0; i < numChildren; i++) {
                View vChild = vg.getChildAt(i);
                setupValidationOnViewRecursive(vChild);
            }

        } else if (v instanceof PrimerValidatedView) {
            setupValidationOnPrimerView((PrimerValidatedView) v);
        }
    }

    void setupViewsRecursive(View container) {
        // Same traversal as validation setup: dropdowns are treated as leaves, and non-dropdown
        // view groups get no listeners themselves.
        if (container instanceof ViewGroup && !(container instanceof PrimerDropdown)) {
            ViewGroup vg = (ViewGroup) container;
            int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View vChild = vg.getChildAt(i);
                setupViewsRecursive(vChild);
            }
        } else {
            if (container instanceof PrimerButton) {
                PrimerButton button = (PrimerButton) container;
                Action action = button.getAction();

                // every PrimerButton gets set to the one listener. assign default onClick handler
                button.setOnClickListener(mActionButtonListener);
                // Buttons without an action still get the listener, which ignores them, but they
                // are never collected for validation.
                if (action != null) {
                    switch (action.getType()) {
                        case SubmitFields:
                        case Next:
                        case Submit:
                            mSubmissionButtonsForValidation.add(button);
                            break;
                        default:
                            break;
                    }
                }
            } else if (container instanceof PrimerImagePicker) {
                // With several pickers on screen, the last one visited is kept until one is
                // tapped.
                mPrimerImagePicker = (PrimerImagePicker) container;
                mPrimerImagePicker.setOnClickListener(mImagePickerClickListener);
            } else if (container instanceof PrimerPhoneVerifiedPinInput) {
                // Once this view is present, the click listener sends submission actions through
                // server pin verification.
                mPrimerPhoneVerifiedPinInput = (PrimerPhoneVerifiedPinInput) container;
            } else if (container instanceof PrimerErrorMessageTextView) {
                mErrorMessageTextView = (PrimerErrorMessageTextView) container;
            } else if (container instanceof PrimerSelectionGroup) {
                PrimerSelectionGroup group = (PrimerSelectionGroup) container;
                group.setOnSelectionGroupClickListener(mOnSelectionGroupClickListener);
            }
            // A separate if, so a keyboard performer that is also one of the types above still
            // gets the editor listener.
            if (container instanceof KeyboardActionPerformer) {
                ((KeyboardActionPerformer) container).setPrimerOnActionListener(this);
            }
        }
    }

    /**
     * Called when all validation/errors should be shown.
     *
     * Will set errorMessageTextView's text and show the first invalid view in the rootview
     * It will also focus on that view/viewTree if applicable.
     */
    public void showErrorForInvalidItems() {
        // Collects invalid items and items forced to show their error, in the order the group
        // returns them.
        LinkedList<ValidationItem> itemsForErrorHandling = new LinkedList<>();
        for (ValidationItem item : mValidationGroup.getAllItems()) {
            if (!item.isValid() || item.shouldForceShowErrorMessage()) {
                itemsForErrorHandling.add(item);
            }
        }
        if (!itemsForErrorHandling.isEmpty()) {
            StringBuilder formattedErrors = new StringBuilder();
            for (ValidationItem item : itemsForErrorHandling) {
                String key = item.getKey();
                formattedErrors.append(key)
                               .append(" : ")
                               .append(item.getErrorMessage())
                               .append("\n");

                // Each item key is mapped to a view id; the first item whose view exists in this
                // root has its message shown, gets focus and is marked invalid, and the loop
                // stops. Items with no view here are only logged.
                View view = mPrimerRootView.findViewById(FlexLayout.getViewIdForString(key));
                if (view != null) {
                    showErrorMessageView(item.getErrorMessage());
                    view.requestFocus();
                    // This matters for items that were only forced to show an error; the refresh
                    // below then rereads group validity.
                    item.setIsValid(false);
                    break;
                } else {
                    PrimerLog.d(TAG, " Couldn't find view for error. key = " + key);
                }
            }

            // Runs whenever any item was collected, even if no matching view was found.
            refreshButtonValidationState();
        }
    }

    void showErrorMessageView(String message) {
        // Screens without an error message view show nothing.
        if (mErrorMessageTextView != null) {
            mErrorMessageTextView.show(message);
        }
    }

    /**
     * Clears the validation items, validation change handlers, keyboard action listeners and click listeners
     * from the views in the given tree.
     */
    void unsetValidationItemsOnViews(View v) {
        // Unlike setup, dropdowns are descended into here; a ViewGroup is not unbound as a
        // validated view, but it still loses its keyboard listener and click listener below.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View vChild = vg.getChildAt(i);
                unsetValidationItemsOnViews(vChild);
            }

        } else if (v instanceof PrimerValidatedView) {
            PrimerValidatedView primerView = ((PrimerValidatedView) v);
            primerView.setValidationItem(null);
            primerView.setValidationChangeHandler(null);
        }

        if (v instanceof KeyboardActionPerformer) {
            ((KeyboardActionPerformer) v).setPrimerOnActionListener(null);
        }

        // Any click listener is removed, including ones not set by this class.
        if (v != null && v.hasOnClickListeners()) {
            v.setOnClickListener(null);
        }
    }
}
