package com.peltavio.internal.manager;

import android.view.View;
import android.view.ViewGroup;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;

import java.util.List;

/**
 * Keeps validation values consistent across screens of a multi-screen flow by copying values when
 * a screen is left and inheriting them when one is entered.
 */
public class InputSyncManager implements ControllerChangeHandler.ControllerChangeListener {

    public static final String TAG = "InputSyncManager";

    ValidationManager mValidationManager;

    public InputSyncManager(ValidationManager validationManager) {
        mValidationManager = validationManager;
    }

    @Override
    public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {
        /**
         * In mutliscreen flows, this is when we need to sync values.
         * So we will scrape the Screen Controller that we are leaving and update the values
         * for all the key/values in our Validation Manager.
         */
        if(from instanceof ScreenController) {
            // Sync runs before inheritance so the entering screen can inherit values just typed on
            // the screen being left.
            ScreenController c = (ScreenController) from;
            syncValidationItems(c);
        }


        /**
         * Handle the inheritance for the Screen Controller we are entering.
         * We will use the validation items retrieved from the ValidationManager
         * w/ current screen key to determine all Validation values that need to inherit
         * from some other value, then refresh its views.
         */
        if (to instanceof ScreenController) {
            ScreenController c = (ScreenController) to;
            performInheritanceForScreenController(c);
            refreshUIForNewValidationValues(c.getView());
        }
    }

    @Override
    public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {

    }

    void performInheritanceForScreenController(ScreenController c) {
        String key = c.getScreen().getKey();
        List allResolvedItemsForScreenKey = mValidationManager.getGroupForPrimerRootView(key).getAllItems();
        PrimerLog.d(TAG, "performing inheritance on screen %s with %d number of items",
                key, allResolvedItemsForScreenKey.size());
        for (ValidationItem vi : (List<ValidationItem>) allResolvedItemsForScreenKey) {
            String inheritKey = vi.getInheritsFromKey();
            if (inheritKey != null) {

                Object valueToInheritFrom = null;
                // check our existing validation items first to see if we
                // can get a match and inherit from it.
                List<ValidationItem> allCurrentValidationItems = mValidationManager.getAllItems();
                // No break: when several items share the property name, the last one in the list
                // that holds a value wins.
                for (ValidationItem item : allCurrentValidationItems) {
                    valueToInheritFrom = inheritKey.equalsIgnoreCase(item.getUserPropertyName())
                            && item.getValue() != null ? item.getValue() : valueToInheritFrom;
                }

                // Dynamic variables are consulted only when no item supplied a non-null value.
                if (valueToInheritFrom == null) {
                    // no values in our cached values match what we want, so
                    // we will ask the dynamic variable manager for what we inherit
                    valueToInheritFrom = PrimerGlobalHelper
                            .getInstance()
                            .getCoreComponent()
                            .getDynamicVariableManager()
                            .getValueForKey(inheritKey);
                }

                // A null result leaves the item's current value unchanged rather than clearing it.
                if (valueToInheritFrom != null) {
                    vi.setValue(valueToInheritFrom);
                }
            }
        }
    }

    /**
     * Walks the whole view tree; a PrimerValidatedView that is itself a ViewGroup is recursed into
     * but not refreshed.
     */
    void refreshUIForNewValidationValues(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                refreshUIForNewValidationValues(child);
            }
        } else if (v instanceof PrimerValidatedView) {
            ((PrimerValidatedView)v).refreshValidationState();
        }
    }

    void syncValidationItems(ScreenController fromController) {
        if (fromController == null || fromController.getScreen() == null) {
            return;
        }

        String key = fromController.getScreen().getKey();
        List allItems = mValidationManager.getGroupForPrimerRootView(key).getAllItems();
        PrimerLog.d(TAG, "performing syncing on screen %s with %d number of items",
                key, allItems.size());

        List<ValidationItem> allValidationItems = mValidationManager.getAllItems();
        for (ValidationItem item : (List<ValidationItem>) allItems) {
            for (ValidationItem vItem : allValidationItems) {
                // Identity check skips the source item itself; every other item with the same
                // property name, compared case-insensitively, receives its value, including items
                // on other screens.
                if (vItem == item) {
                    continue;
                }
                if (item.getUserPropertyName().equalsIgnoreCase(vItem.getUserPropertyName())) {
                    vItem.setValue(item.getValue());
                }
            }
        }
    }
}
