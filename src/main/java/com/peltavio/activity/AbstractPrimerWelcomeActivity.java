package com.peltavio.activity;

import android.content.Intent;

/**
 * Just like {@link AbstractPrimerActivity}, but requires that implementations provide the Android Intents
 * that will be launched depending on the state of the Primer session.
 *
 * <p>In particular, implementations will either launch the main application activity, or launch an activity
 * that will display a native welcome screen for the user to proceed before going to the main activity.
 */
public abstract class AbstractPrimerWelcomeActivity extends AbstractPrimerActivity {

    /**
     * Gets this application's activity that should be launched after the native welcome flow.
     *
     * @return A non-null intent that will launch main activity
     */
    protected abstract Intent getMainAppIntent();

    /**
     * Gets this application's intent to launch the native welcome flow.
     *
     * @return A non-null intent that will launch native welcome flow.
     */
    protected abstract Intent getNativeWelcomeIntent();

    /**
     * Determines whether or not this is the first time the app is started on the device.
     *
     * @return True if the app has not been started on this device before, false otherwise
     */
    protected abstract boolean isFirstTimeStart();

    /**
     * Determines whether or not the Primer experience should be skipped for the current launch of this Android
     * application. It is shown only if there is no successful launch info yet and this is the first start of the app.
     *
     * @return Whether or not to skip the Primer experience
     */
    @Override
    protected final boolean shouldSkipPrimerExperience() {
        // A successful launch recorded earlier always skips the experience. The experience is
        // shown only when there is no such launch and this is the first start.
        if (!mLaunchDaggerHolder.mSessionManager.hasSuccessfulLaunchInfo()) {
            /* No successful launch yet, so show the experience if the app hasn't been started
            * on this device before. */
            if (isFirstTimeStart()) {

                /* Should not skip, since this is the first time the app is launched */
                return false;

            } else {

                /* The app has been started before, so the install launch is skipped as well. */
                mLaunchDaggerHolder.mSessionManager.setShouldSkipInstallLaunch(true);
            }
        }

        // This is reached both when a launch already succeeded and when the app was started
        // before. Only the second case sets the skip-install flag.
        return true;
    }

    @Override
    protected final void handlePrimerComplete() {
        final Intent intentToLaunch;
        // The null check protects against a missing session manager. In that case the main app
        // intent is used.
        if (mLaunchDaggerHolder.mSessionManager != null
                && !mLaunchDaggerHolder.mSessionManager.hasSuccessfulLaunchInfo()
                && !mLaunchDaggerHolder.mSessionManager.shouldSkipInstallLaunch()) {
            /* No successful launch yet and the install launch is not skipped: show the native welcome flow. */
            intentToLaunch = getNativeWelcomeIntent();

        } else {
            // The main app intent is chosen when a launch has succeeded or the install launch was
            // marked skipped, for example by shouldSkipPrimerExperience.
            intentToLaunch = getMainAppIntent();
        }

        startActivity(intentToLaunch);
        // finish() comes after startActivity, so this activity is removed from the back stack once
        // the next screen is launched.
        finish();
    }
}
