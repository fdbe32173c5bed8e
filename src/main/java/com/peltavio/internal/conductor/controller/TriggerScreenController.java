package com.peltavio.internal.conductor.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A {@link ScreenController} whose screen defines named trigger actions.
 */
public class TriggerScreenController extends ScreenController {

    // Our own private tag name
    private String TAG = "TriggerScreenController";

    /**
     * Fired automatically after a push enter; getTriggerNames leaves it out, so callers only see
     * triggers they can fire by hand.
     */
    static final String SCREEN_DID_APPEAR_TRIGGER_NAME = "onViewDidAppear";

    HashMap<String, Action> mTriggerActions = new HashMap<>();

    /**
     * Base constructor using all the {@link ScreenController} logic
     */
    public TriggerScreenController(final Bundle args) {
        // super has to run first, since initTriggers reads the mScreen it resolves.
        super(args);
        initTriggers();
    }

    /**
     * Hands back all the currently registered Trigger names that can be used to execute an action.
     * @return the currently defined Trigger names, without the screen-appear trigger.
     */
    public List<String> getTriggerNames() {
        List<String> triggerNames = new LinkedList<>();
        Set<String> keySet = mTriggerActions.keySet();
        for (final String triggerName : keySet) {
            if (!SCREEN_DID_APPEAR_TRIGGER_NAME.equals(triggerName)) {
                triggerNames.add(triggerName);
            }
        }
        return triggerNames;
    }

    /**
     * While this Screen contains triggers, back navigation is blocked.
     * @return {@code true} if this Screen contains active triggers; nothing else is done then.
     * Otherwise the result of {@code super#handleBack()}.
     */
    @Override
    public boolean handleBack() {
        boolean handled = true;
        // Every trigger counts, onViewDidAppear too, so a screen with only an appear trigger still
        // blocks back, including a configured backAction.
        if (!mTriggerActions.isEmpty()) {
            PrimerLog.w(TAG, "handleBack() The current Screen contains %s trigger actions. Cannot navigate back from this screen", mTriggerActions.size());
        } else {
            handled = super.handleBack();
        }
        return handled;
    }

    /**
     * Custom method for handling a Trigger with a {@code triggerName}.  If the triggerName is
     * malformed - i.e. an empty or null String - or no action exists for the {@code triggerName},
     * then no action is taken, and this method doesn't have an impact on the view heirarchy at all.
     *
     * If a matching action <em>is</em> found, then firing off the event is attempted through
     * the {@link PrimerExperienceHandler#triggerWithAction(Action, Screen, String)}
     * and we return {@code true}.
     * @param triggerName
     * @return {@code true} if a matching {@link Action} was found for the given {@code triggerName}
     * and attempted to be invoked.  No guarantees that the client developer will exit this screen.
     * {@code false} if either the triggerName was malformed, or no matching action was found.
     */
    public boolean handleTrigger(String triggerName) {
        boolean handled;
        if (TextUtils.isEmpty(triggerName)) {
            handled = false;
            PrimerLog.w(TAG, "fireTrigger() method cannot take in a null param");
        } else {
            Action action = mTriggerActions.get(triggerName);
            if (action != null) {
                PrimerLog.d(TAG, "fireTrigger( %s ) with action %s", triggerName, action.getType());
                ExperienceManager.PrimerExperienceHandler experienceHandler = mExperienceHandlerRef == null ? null : mExperienceHandlerRef.get();
                if (experienceHandler != null) {
                    experienceHandler.triggerWithAction(action, mScreen, triggerName);
                }
                // Returns true once an action is found, even when no handler is registered and
                // nothing is invoked.
                handled = true;

            } else {
                handled = false;
                PrimerLog.w(TAG, "fireTrigger() Error, no trigger with name ( %s ) exists for this Screen...", triggerName);
            }
        }
        return handled;
    }

    void initTriggers() {
        if(mScreen != null) {
            final JSONObject jsonScreen = mScreen.getJsonScreen();
            if(jsonScreen != null) {
                JSONObject jsonTriggers = jsonScreen.optJSONObject("triggers");
                if(jsonTriggers != null) {
                    Iterator<String> ids = jsonTriggers.keys();
                    while (ids.hasNext()) {
                        String name = ids.next();
                        // A trigger whose value is not an object is skipped.
                        JSONObject triggerJson = jsonTriggers.optJSONObject(name);
                        if (triggerJson != null) {
                            mTriggerActions.put(name, Action.ActionFactory.getAction(triggerJson));
                        }
                    }

                    PrimerLog.d(TAG, "Created %d trigger actions", mTriggerActions.size());
                }
            }
        }
    }

    @Override
    protected void onChangeEnded(ControllerChangeHandler changeHandler, ControllerChangeType changeType) {
        super.onChangeEnded(changeHandler, changeType);
        // Only PUSH_ENTER fires the appear trigger, so a screen that comes back into view through
        // a pop does not fire it again.
        if(changeType == ControllerChangeType.PUSH_ENTER) {
            //fire off any screenDidAppear actions
            Action action = mTriggerActions.get(SCREEN_DID_APPEAR_TRIGGER_NAME);
            if (action != null) {
                ExperienceManager.PrimerExperienceHandler experienceHandler = mExperienceHandlerRef == null ? null : mExperienceHandlerRef.get();
                if (experienceHandler != null) {
                    experienceHandler.triggerWithAction(action, mScreen, SCREEN_DID_APPEAR_TRIGGER_NAME);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        Iterator<Map.Entry<String, Action>> iterator = mTriggerActions.entrySet().iterator();
        sb.append("  triggers == [");
        while (iterator.hasNext()) {
            Map.Entry<String, Action> next = iterator.next();
            // getType is called on every value, so a null action from the factory would throw
            // here.
            sb.append("{ ").append(next.getKey()).append(" : ").append(next.getValue().getType()).append(" }, ");
        }
        sb.append(" ]");
        return sb.toString();
    }
}
