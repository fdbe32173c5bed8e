/*
 * Action-tapped event for a text-field return. AbstractActionTappedEvent first builds the shared
 * payload from the screen, action, flow configuration string and purchase manager. This
 * constructor then marks the action type as textFieldReturn.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.action.Action;

import org.json.JSONException;

public class ReturnActionTappedEvent extends AbstractActionTappedEvent {
    public static final String ACTION_TYPE_RETURN = "textFieldReturn";

    public ReturnActionTappedEvent(Screen screen, Action action, String webViewJSFlowConf, PurchaseManager purchaseManager) {
        super(screen, action, webViewJSFlowConf, purchaseManager);

        // This runs after super, so put replaces any action type the parent may already have
        // stored under the same key.
        try {
            mJson.put(EventKeys.ACTION_TYPE, ACTION_TYPE_RETURN);
        } catch (JSONException e) {
            // Unable to add some props, not sure why
        }
    }
}
