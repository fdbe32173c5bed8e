package com.peltavio.internal.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.peltavio.internal.model.action.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of AlertDialog which can build itself using JSON.
 *
 * @see PrimerAlertActionDialog#PrimerAlertActionDialog(Context, Action,
 * PrimerAlertActionDialogListener).
 */
public class PrimerAlertActionDialog extends AlertDialog {
    /**
     * Each action is set only when the JSON contains a button of the matching type and stays null
     * otherwise.
     */
    Action mCancelAction;
    Action mDestructiveAction;
    /**
     * Listener used to dispatch click events.
     */
    PrimerAlertActionDialogListener mDialogListener;
    Action mInitAction;
    Action mOtherAction;
    /**
     * Maps each dialog button back to the action parsed for its type: neutral is destructive,
     * negative is cancel, positive is other.
     */
    DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mDialogListener != null) {
                switch (which) {
                    case BUTTON_NEUTRAL:
                        mDialogListener.onButtonClicked(BUTTON_NEUTRAL, mDestructiveAction);
                        break;
                    case BUTTON_NEGATIVE:
                        mDialogListener.onButtonClicked(BUTTON_NEGATIVE, mCancelAction);
                        break;
                    case BUTTON_POSITIVE:
                        mDialogListener.onButtonClicked(BUTTON_POSITIVE, mOtherAction);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Throws JSONException when the init action's params are not valid JSON.
     */
    public PrimerAlertActionDialog(Context context, Action initAction,
            PrimerAlertActionDialogListener listener)
            throws JSONException {
        super(context);
        mInitAction = initAction;
        mDialogListener = listener;

        customizeDialogFromJson();
    }

    /**
     * Configures the dialog button matching the type given in the JSON.
     */
    void customizeButtonFromJson(String label, JSONObject jsonObject) {
        // A missing type gives an empty string and falls to default, so that button is skipped.
        String type = jsonObject.optString("type");
        JSONObject actionJson = jsonObject.optJSONObject("action");

        // Each type owns one dialog slot, so a second button of the same type replaces the earlier
        // label and action.
        switch (type) {
            case "cancel":
                setButton(BUTTON_NEGATIVE, label, mOnClickListener);
                mCancelAction = Action.ActionFactory.getAction(actionJson);
                break;
            case "other":
                setButton(BUTTON_POSITIVE, label, mOnClickListener);
                mOtherAction = Action.ActionFactory.getAction(actionJson);
                break;
            case "destructive":
                setButton(BUTTON_NEUTRAL, label, mOnClickListener);
                mDestructiveAction = Action.ActionFactory.getAction(actionJson);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the dialog with information from the init action.
     *
     * @throws JSONException if there are any JSON errors.
     */
    void customizeDialogFromJson() throws JSONException {
        // Params must be a JSON object string; parsing fails on anything else.
        JSONObject params = new JSONObject(mInitAction.getParams());

        // A null default leaves the title or message unset when the key is absent, rather than
        // showing an empty string.
        String title = params.optString("title", null);
        setTitle(title);

        String message = params.optString("body", null);
        setMessage(message);

        JSONObject buttons = params.optJSONObject("buttons");
        if (buttons == null) {
            return;
        }

        // Button labels come from the keys of the buttons object, and the order of JSON object
        // keys is not guaranteed.
        JSONArray buttonNames = buttons.names();
        JSONObject buttonsObject = params.optJSONObject("buttons");

        if (buttonNames != null && buttonsObject != null) {
            for (int i = 0; i < buttonNames.length(); ++i) {
                final String buttonLabel = buttonNames.optString(i);
                // A value that is not an object gives null, and no button.
                final JSONObject currentBtn = buttonsObject.optJSONObject(buttonLabel);

                if (currentBtn != null) {
                    customizeButtonFromJson(buttonLabel, currentBtn);
                }
            }
        }
    }

    /**
     * Dispatches click events.
     */
    public interface PrimerAlertActionDialogListener {
        /**
         * Called when a button is clicked.
         *
         * @param whichButton The button that was clicked (e.g. {@link DialogInterface#BUTTON_POSITIVE}).
         */
        void onButtonClicked(int whichButton, Action action);
    }
}
