/*
 * Builds ScreenControllers for the screens of a flow and prepares their views before they are
 * shown. A screen whose JSON has a non-empty triggers object gets a TriggerScreenController, and
 * any other screen gets a plain ScreenController. Either is then given a root view parsed from the
 * screen JSON and measured to the container's exact size, which ScreenController.onCreateView
 * reuses instead of parsing again. Failures mark the controller invalid instead of throwing.
 */
package com.peltavio.internal.conductor.controller;

import android.os.Bundle;
import android.view.View;

import com.peltavio.internal.model.Screen;
import com.peltavio.internal.ui.ViewParser;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.utils.log.PrimerLog;

import org.json.JSONObject;

public class ScreenControllerFactory {

    private static String TAG = "ScreenControllerFactory";

    /**
     * First checks whether the {@link Screen} contains any triggers, and then decides which
     * version of the {@link ScreenController} to return, either base or {@link TriggerScreenController}
     * subclass, given the {@code screen}.
     * <br>Also builds and measures the controller's root view up front.
     */
    public static ScreenController createScreenController(Screen screen, View container) {
        // Left empty when the screen or container is null, so the controller's constructor reads a
        // null screen key and marks itself invalid.
        Bundle args = new Bundle();

        ScreenController controller;
        if (screen != null && container != null) {
            args.putString(ScreenController.ARG_KEY_SCREEN, screen.getKey());
            // Example: triggers {"onViewDidAppear": {...}} gives a TriggerScreenController, while
            // an empty triggers object {} or no triggers key gives a plain one.
            if (doesScreenContainTriggers(screen)) {
                controller = new TriggerScreenController(args);
            } else {
                controller = new ScreenController(args);
            }
            // Runs after construction because it needs the screen the constructor looked up by
            // key.
            validateController(controller, container);
        } else {
            // return invalid controller that'll just avoid view creation
            controller = new ScreenController(args);
        }

        return controller;
    }

    static boolean doesScreenContainTriggers(Screen screen) {
        boolean doesContainTriggers = false;
        JSONObject jsonScreen = screen.getJsonScreen();
        if (jsonScreen != null) {
            JSONObject jsonTriggers = jsonScreen.optJSONObject("triggers");
            // length() counts keys, so an empty object is treated as having no triggers.
            doesContainTriggers = jsonTriggers != null && jsonTriggers.length() > 0;
        }
        return doesContainTriggers;
    }

    /**
     * Requires a non-null container, which createScreenController checks before calling.
     */
    static void validateController(ScreenController controller,
                                          View container) {
        if (controller.mScreen != null) {
            try {
                PrimerLog.d(TAG, "newInstance - container w = %d h = %d", container.getWidth(), container.getHeight());
                PrimerRootView fullView = ViewParser.createLayoutFromJson(container.getContext(), controller.mScreen.getJsonScreen(), controller.mScreen.getKey());
                // EXACTLY specs fix the view to the container's current size, for example 1080 by
                // 1920; a container that has not been laid out yet reports 0 by 0.
                fullView.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.EXACTLY));
                controller.mPrimerRootView = fullView;
            } catch (Exception e) {
                PrimerLog.e(TAG, "Exception trying to create root view", e);
                controller.isControllerValid = false;
            }
        } else {
            // No screen was found for the key, so no view can be built.
            controller.isControllerValid = false;
        }
    }
}
