/*
 * Fixes the experience callbacks of PrimerExperienceActivity for all subclasses: every override
 * here is final and only forwards its arguments to the superclass, so the shared experience
 * handling cannot be changed further down. Subclasses still supply what stays open, such as the
 * skip decision and the completion handling. The class also declares a log tag and a two-second
 * minimum splash time.
 */
package com.peltavio.activity;

import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.action.OpenURLAction;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Base activity for running a Primer experience. The experience callbacks are handled by
 * {@link PrimerExperienceActivity} and cannot be overridden by subclasses.
 */
public abstract class AbstractPrimerActivity extends PrimerExperienceActivity {

    /**
     * The warning is suppressed because nothing in this class reads TAG.
     */
    @SuppressWarnings("unused")
    static final String TAG = "AbstractPrimerActivity";

    /**
     * Minimum time, in milliseconds, that the Primer splash image is displayed.
     */
    public static long MIN_SPLASH_DISPLAY_TIME_MILLIS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Each final override below forwards its arguments unchanged; removing a final would let a
     * subclass replace that callback.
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

    /**
     * Final like the others, so a subclass cannot intercept or alter the requested permission
     * types.
     */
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
}
