/*
 * Tracks whether the screen most recently navigated to was marked required, and exposes its screen
 * and flow keys plus shouldShowRequiredScreen to callers. As a Conductor change listener,
 * onChangeStarted wipes the stored keys on every transition. It re-flags only when the destination
 * is a ScreenController whose screen is required, so the stored keys describe at most the latest
 * screen. The data store interface separates this logic from its SharedPreferences storage.
 */
package com.peltavio.internal.manager;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;

public class RequiredScreenManager implements ControllerChangeHandler.ControllerChangeListener {

    static final String TAG = "RequiredScreenManager";

    final RequiredScreenDataStore mRequiredScreenDataStore;

    public interface RequiredScreenDataStore {

        String getPendingScreenKey();
        String getPendingFlowKey();
        boolean hasPendingScreen();
        void handleRequiredScreenDisplayed(Screen screen);
        void clearData();

    }

    public static class RequiredScreensSharedPrefsDataStore implements RequiredScreenDataStore {

        static final String PENDING_SCREEN_KEY = "pending_screen_key";
        static final String PENDING_FLOW_KEY = "pending_flow_key";

        private final SharedPreferences mPrefs;

        public RequiredScreensSharedPrefsDataStore(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        @Override
        public String getPendingScreenKey() {
            return mPrefs.getString(PENDING_SCREEN_KEY, null);
        }

        @Override
        public String getPendingFlowKey() {
            return mPrefs.getString(PENDING_FLOW_KEY, null);
        }

        @Override
        public boolean hasPendingScreen() {
            // Tests whether the key is present rather than reading its value. A pending screen
            // therefore exists exactly when handleRequiredScreenDisplayed has stored a screen key
            // and clearData has not removed it since.
            return mPrefs.contains(PENDING_SCREEN_KEY);
        }

        @Override
        public void handleRequiredScreenDisplayed(Screen screen) {
            final String screenKey = screen.getKey();
            final String flowKey = screen.getFlow().getKey();
            // Both keys are written through one editor so they are committed together. apply
            // updates memory at once and writes to disk in the background.
            mPrefs.edit().putString(PENDING_SCREEN_KEY, screenKey)
                    .putString(PENDING_FLOW_KEY, flowKey)
                    .apply();
        }

        @Override
        public void clearData() {
            mPrefs.edit()
                    .remove(PENDING_SCREEN_KEY)
                    .remove(PENDING_FLOW_KEY)
                    .apply();
        }
    }

    Screen mCurrentScreen;

    public RequiredScreenManager(RequiredScreenDataStore requiredScreenDataStore) {
        mRequiredScreenDataStore = requiredScreenDataStore;
    }

    public String getPendingScreenKey() {
        return mRequiredScreenDataStore.getPendingScreenKey();
    }

    public String getPendingFlowKey() {
        return mRequiredScreenDataStore.getPendingFlowKey();
    }

    public boolean shouldShowRequiredScreen() {
        return mRequiredScreenDataStore.hasPendingScreen();
    }

    public void clearData() {
        PrimerLog.d(TAG, "Clearing required screen data. mScreen: %s", mCurrentScreen);
        mRequiredScreenDataStore.clearData();
        // mCurrentScreen is reset here, but it is set again on every transition to a
        // ScreenController, whether or not the screen is required.
        mCurrentScreen = null;
    }

    @Override
    public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
        // clearing the stored data so we don't re-show previously flagged required screens
        mRequiredScreenDataStore.clearData();
        // Data is cleared before the type check, so moving to a non-screen controller or to a
        // non-required screen also drops any earlier flag. Example: required screen A followed by
        // optional screen B leaves nothing stored.
        if ( to instanceof  ScreenController) {
            final Screen screen = ((ScreenController)to).getScreen();
            mCurrentScreen = screen;
            if ( screen.isRequired() ) {
                PrimerLog.d(TAG, "Navigated to a required screen. Will flag it. == %s", screen);
                mRequiredScreenDataStore.handleRequiredScreenDisplayed(screen);
            }
        }
    }

    @Override
    public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
        // no-op
    }

}
