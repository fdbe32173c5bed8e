/*
 * Builds the tracking payload for a tapped action on a screen. The base constructor first seeds
 * the JSON with event identity. This constructor then merges the flow's and the screen's tracking
 * parameters, adds screen, flow and action keys, and adds extra keys that depend on the action
 * subtype. For purchases, product details come from the purchase manager's current inventory when
 * every link in that chain exists. For permission actions, the requested permission types are
 * added as one joined string. Subclasses inherit all of this and can add keys after super()
 * returns.
 */
package com.peltavio.internal.events.deliverables;

import android.text.TextUtils;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.PermissionAction;
import com.peltavio.internal.model.action.PurchaseAction;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.libs.google.Inventory;
import com.peltavio.libs.google.SkuDetails;

import org.json.JSONException;

public abstract class AbstractActionTappedEvent extends BasePrimerEvent {

    public AbstractActionTappedEvent(Screen screen, Action action, String actionNameForAnalytics, PurchaseManager purchaseManager) {
        // The per-screen string lands in the base's eventType slot (EVENT_TYPE) and the fixed
        // label in EVENT, which getMetaData returns; e.g. screen "Welcome" gives type "PMR Welcome
        // Action Tapped". screen must be non-null because getName() is called before any guard.
        super("PMR " + screen.getName() + " Action Tapped", "PMR Action Tapped");

        try {
            Flow flow = screen.getFlow();

            // Tracking Params
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);
            JsonUtils.deepMerge(screen.getTrackingParametersJson(), mJson);

            mJson.put(EventKeys.STEP_NUMBER, screen.getIndexInFlow());
            mJson.put(EventKeys.SCREEN_NAME, screen.getName());
            mJson.put(EventKeys.EXPERIENCE_KEY, screen.getKey());

            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, flow.getFlowVariationId());
            mJson.put(EventKeys.VARIATION_NAME, flow.getVariationName());
            mJson.put(EventKeys.FLOW_KEY, flow.getKey());
            mJson.put(EventKeys.FLOW_NAME, flow.getName());

            mJson.put(EventKeys.ACTION_ID, action.getType().value);
            mJson.put(EventKeys.ACTION_NAME, actionNameForAnalytics);
            // Only PurchaseAction and PermissionAction add subtype keys; any other action type
            // stops at ACTION_ID and ACTION_NAME.
            if (action instanceof PurchaseAction) {
                PurchaseAction purchaseAction = (PurchaseAction) action;
                mJson.put(EventKeys.PRODUCT_ID, purchaseAction.getProductId());
                // Each link is optional: a null manager, inventory or SkuDetails leaves only
                // PRODUCT_ID set, with no title, description, price or currency.
                if (purchaseManager != null) {
                    Inventory inventory = purchaseManager.getCurrentInventory();
                    if (inventory != null) {
                        SkuDetails skuDetails = inventory.getSkuDetails(purchaseAction.getProductId());
                        if (skuDetails != null) {
                            mJson.put(EventKeys.PRODUCT_TITLE, skuDetails.getTitle());
                            mJson.put(EventKeys.PRODUCT_DESCRIPTION, skuDetails.getDescription());
                            mJson.put(EventKeys.PRODUCT_PRICE, skuDetails.getPrice());
                            mJson.put(EventKeys.CURRENCY, skuDetails.getPriceCurrencyCode());
                        }
                    }
                }
            } else if (action instanceof PermissionAction) {
                // The types are joined with ", ", so a list of A and B gives "A, B", and an empty
                // list gives an empty string.
                String types = TextUtils.join(", ", ((PermissionAction) action).getPermissionTypes());
                mJson.put(EventKeys.PERMISSION_TYPES, types);
            }

        } catch (JSONException e){

        }

    }
}
