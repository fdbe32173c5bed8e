/*
 * Turns a JSON action description into a tree of typed Action objects. ActionFactory.getAction
 * reads the "func" string, maps it through ActionType.fromString and calls the matching subclass
 * constructor. The base constructor then keeps the whole JSON text and the "params" object as
 * text, builds the success and failure sub-actions by calling the factory again, and passes the
 * params to the subclass's initWithJson. Subclasses add their own fields and may add more entries
 * to the shared mSubActions map. Parceling writes only the original JSON text, and the receiving
 * side rebuilds the whole tree through the factory.
 */
package com.peltavio.internal.model.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action implements Parcelable {

    /**
     * Rebuilds an action by parsing the JSON text written by writeToParcel and passing it to the
     * factory, so the result is a new object tree rather than a field-by-field copy; a parse
     * failure is logged.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override public Action createFromParcel(final Parcel source) {
            JSONObject json = null;
            try {
                json = new JSONObject(source.readString());
            } catch (JSONException e) {
                PrimerLog.e(TAG, "Exception creating Action from parcel");
            }

            return ActionFactory.getAction(json);
        }

        @Override public Action[] newArray(final int size) {
            return new Action[size];
        }
    };
    /**
     * These are keys read from action JSON: "func" selects the type, and "params" holds subclass
     * settings and nested actions; "types" and "options" are read by PermissionAction and
     * "presentLoadingOverlay" by SubmitFieldsAction.
     */
    static final String ActionPropertiesOptions = "options";
    static final String ActionPropertiesTypes = "types";
    static final String ActionPropertiesTypeKey = "func";
    static final String ActionPropertiesParametersKey = "params";
    static final String ActionPropertiesParametersFailureActionKey = "failureAction";
    static final String ActionPropertiesParametersSuccessActionKey = "successAction";
    static final String ActionPropertiesShouldPresentLoadingOverlayKey = "presentLoadingOverlay";
    public static final String TAG = "Action";
    /**
     * Holds nested actions keyed by their JSON key name. It is initialized before the constructor
     * body runs, so subclasses can add entries from initWithJson, and it takes part in equals and
     * hashCode.
     */
    protected Map<String, Action> mSubActions = new ArrayMap<>();
    /**
     * Holds the text of the "params" object, or null when the action JSON has none; equality and
     * hashing rest on it.
     */
    String mParams;
    /**
     * Holds the full JSON text of this action, so writeToParcel can reproduce it exactly.
     */
    String mActionString;

    /**
     * initWithJson runs inside this superclass constructor, before any subclass field initializers
     * execute, so a subclass field given an explicit initializer would overwrite what initWithJson
     * set. When "params" is missing nothing below runs: mParams stays null, there are no
     * sub-actions, and subclass fields keep their Java defaults.
     */
    protected Action(final JSONObject actionJson) {
        mActionString = actionJson.toString();
        JSONObject params = actionJson.optJSONObject(ActionPropertiesParametersKey);
        if (params != null) {
            mParams = params.toString();
            JSONObject successAction = params.optJSONObject(ActionPropertiesParametersSuccessActionKey);
            // A missing success action becomes an EmptyAction, so getSuccessAction is non-null
            // whenever params exist; the failure action has no such fallback.
            if (successAction != null) {
                mSubActions.put(ActionPropertiesParametersSuccessActionKey, ActionFactory.getAction(successAction));
            } else {
                mSubActions.put(ActionPropertiesParametersSuccessActionKey, new EmptyAction());
            }
            JSONObject failureAction = params.optJSONObject(ActionPropertiesParametersFailureActionKey);

            if (failureAction != null) {
                mSubActions.put(ActionPropertiesParametersFailureActionKey, ActionFactory.getAction(failureAction));
            }

            initWithJson(params);
        }
    }

    /**
     * Implementations may add entries to mSubActions and may throw to reject the JSON, as
     * StartFlowAction does.
     */
    public abstract void initWithJson(JSONObject paramsJson);

    public abstract ActionType getType();

    public String getParams() {
        return mParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final Action action = (Action) o;

            // Two actions of the same class are equal when their params strings match, null
            // matching null, and their sub-action maps match.
            if (mParams != null ? !mParams.equals(action.mParams) : action.mParams != null) {
                result = false;
            } else {
                result = mSubActions.equals(action.mSubActions);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the params hash and the sub-action map hash with the multiplier 31, which
        // covers the same two fields that equals compares.
        int result = mParams != null ? mParams.hashCode() : 0;
        result = 31 * result + mSubActions.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuffer actionString = new StringBuffer();
        // Lists only the type and the sub-action keys, not the nested actions. For example, a next
        // action with params gives "{ type = next }  action successAction = " followed by a
        // newline.
        actionString.append("{ type = ").append(getType().value).append(" } ");

        for (Map.Entry<String, Action> entry : mSubActions.entrySet()) {
            String key = entry.getKey();
            actionString.append(" action " + key + " = \n");

        }

        return actionString.toString();
    }

    /**
     * Returns null when params had no failureAction or when the action had no params.
     */
    public Action getFailureAction() {
        return mSubActions.get(ActionPropertiesParametersFailureActionKey);
    }

    /**
     * Returns null only when the action JSON had no params; otherwise it returns at least an
     * EmptyAction.
     */
    public Action getSuccessAction() {
        return mSubActions.get(ActionPropertiesParametersSuccessActionKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the original JSON text; CREATOR parses it back, so state that cannot be
        // derived from that JSON is not carried across.
        dest.writeString(mActionString);
    }

    public static class ActionFactory {
        public static Action getAction(JSONObject actionJson) {
            // A missing or unmatched "func" resolves to ActionType.Empty, and matching ignores
            // case, so "NEXT" gives Next.
            final String typeString = actionJson.optString(Action.ActionPropertiesTypeKey);
            final ActionType type = ActionType.fromString(typeString);

            final Action action;
            // Each constructor may call back into this factory for nested actions, so one call
            // builds the whole tree depth-first.
            switch (type) {
                case Next:
                    action = new NextAction(actionJson);
                    break;
                case Previous:
                    action = new PreviousAction(actionJson);
                    break;
                case JumpToScreen:
                    action = new JumpToScreenAction(actionJson);
                    break;
                case Submit:
                    action = new SubmitAction(actionJson);
                    break;
                case Permission:
                    action = new PermissionAction(actionJson);
                    break;
                case Purchase:
                    action = new PurchaseAction(actionJson);
                    break;
                case Close:
                    action = new CloseAction(actionJson);
                    break;
                case StartFlow:
                    action = new StartFlowAction(actionJson);
                    break;
                case LoginWithFacebook:
                    action = new LoginWithFacebookAction(actionJson);
                    break;
                case OpenURL:
                    action = new OpenURLAction(actionJson);
                    break;
                case OpenSettings:
                    action = new OpenSettingsAction(actionJson);
                    break;
                case SubmitFields:
                    action = new SubmitFieldsAction(actionJson);
                    break;
                // EmptyAction ignores the given JSON, so any params and nested actions under an
                // "empty" type are dropped.
                case Empty:
                    action = new EmptyAction();
                    break;
                case SwapToScreen:
                    action = new SwapToScreenAction(actionJson);
                    break;
                case DelayAction:
                    action = new DelayAction(actionJson);
                    break;
                case PopToScreen:
                    action = new PopToScreenAction(actionJson);
                    break;
                case Alert:
                    action = new AlertAction(actionJson);
                    break;

                case SubmitTrigger:
                    action = new SubmitTriggerAction(actionJson);
                    break;

                // Reached only by an ActionType constant that has no case above; every constant
                // currently declared has one.
                default:
                    action = new EmptyAction();
                    break;
            }
            return action;
        }
    }
}
