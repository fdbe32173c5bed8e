/*
 * Locks the same experience callbacks as AbstractPrimerActivity by final forwarding overrides, but
 * extends PrimerExperienceActivity directly, so it lacks that class's tag and splash constant. Its
 * skip decision is fixed to true, so no session or user state is consulted.
 */
package com.peltavio.activity;

import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.action.OpenURLAction;

import org.json.JSONObject;

/**
 * Like {@link AbstractPrimerActivity}, except the Primer experience is always skipped.
 */
@Deprecated
public abstract class AbstractPrimerLaunchActivity extends PrimerExperienceActivity {
    /**
     * Every override below only calls the superclass with the same arguments; being final,
     * subclasses cannot replace them.
     */
    @Override
    public final void handleExperienceError(ExperienceError error) {
        super.handleExperienceError(error);
    }

    @Override
    public final void handleExperienceFinished() {
        super.handleExperienceFinished();
    }

    @Override
    public final void onLaunchSuccess(JSONObject fullResponseJson, String experienceType, String screenOverrideKey) {
        super.onLaunchSuccess(fullResponseJson, experienceType, screenOverrideKey);
    }

    @Override
    public final void onLaunchError(Throwable exception) {
        super.onLaunchError(exception);
    }

    @Override
    public final void requestPermissions(String[] permissionTypes) {
        super.requestPermissions(permissionTypes);
    }

    @Override
    public final void showDialog(String title, String message, String positiveButtonText, String negativeButtonText) {
        super.showDialog(title, message, positiveButtonText, negativeButtonText);
    }

    @Override
    public final void startInstalledAppDetailsActivity() {
        super.startInstalledAppDetailsActivity();
    }

    @Override
    public final void handleDeepLink(OpenURLAction deepLinkAction) {
        super.handleDeepLink(deepLinkAction);
    }

    /**
     * A constant true, and final, so subclasses cannot bring the experience back for any launch.
     */
    @Override
    protected final boolean shouldSkipPrimerExperience() {
        return true;
    }
}
