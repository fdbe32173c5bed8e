package com.peltavio.activity;

import android.text.TextUtils;

import com.peltavio.internal.utils.log.PrimerLog;

/**
 * Primer activity that keeps the Primer user in sync with the user id reported by the client app.
 */
public abstract class AbstractPrimerWithUserActivity extends AbstractPrimerActivity {

    static final String TAG = "AbstractPrimerWithUserActivity";

    /**
     * Called when Primer completes its startup experience.
     *
     * @param userId The id of the current Primer user, or null if no user manager is available
     */
    protected abstract void handlePrimerComplete(String userId);

    /**
     * Get the user id that is being set by the implementation of this abstract class.
     *
     * @return The current user id, or null or empty if there is none
     */
    protected abstract String getCurrentUserId();

    /**
     * Determines whether or not the Primer experience should be skipped for the current launch of this Android
     * application. It is not skipped while a required screen still has to be shown; it is skipped if the
     * client reports a user that Primer does not know yet (that user is then logged in), or if the user is
     * already logged in.
     *
     * @return Whether or not to skip the Primer experience
     */
    @Override
    protected final boolean shouldSkipPrimerExperience() {

        /* A required screen that was not cleared yet must still be shown. */
        boolean needToShowRequiredScreen = mLaunchDaggerHolder.mRequiredScreenManager.shouldShowRequiredScreen();

        /* The user id the client app reports as current */
        final String clientCurrentUserId = getCurrentUserId();

        /* One case to consider is if the clientCurrentUserId is not empty, but Primer has no current user. */
        boolean isClientLoggedInButPrimerIsNot = TextUtils.isEmpty(mLaunchDaggerHolder.mUserManager.getCurrentUser().getUserId())
                && !TextUtils.isEmpty(clientCurrentUserId);

        // isLoggedIn is read before the branches below, so it does not reflect a loginUser call
        // made in the second branch.
        final boolean isLoggedIn = mLaunchDaggerHolder.mUserManager.isLoggedIn();

        PrimerLog.d(TAG,
                "shouldSkipPrimerExperience() - needToShowRequiredScreen: %s -- isClientLoggedInButPrimerIsNot: %s -- isLoggedIn: %s",
                needToShowRequiredScreen, isClientLoggedInButPrimerIsNot, isLoggedIn);

        // The order is a rule: a pending required screen takes priority even when the client
        // reports a user or the user is logged in.
        if (needToShowRequiredScreen) {
            PrimerLog.d(TAG, "A required screen was not 'cleared'. will not skip");
            return false;
        }
        else if (isClientLoggedInButPrimerIsNot) {
            PrimerLog.d(TAG,
                    "Primer flow will not show. Current primer userId is empty, but client told us a non-null " +
                            "current user id. Will log in the user, and then fire the after intent");
            // A null or empty client id never reaches this point, because
            // isClientLoggedInButPrimerIsNot requires a non-empty id.
            mLaunchDaggerHolder.mUserManager.loginUser(clientCurrentUserId);

            // Marking the install launch skipped keeps a user who is logged in from the client
            // side out of the install-launch flow.
            mLaunchDaggerHolder.mSessionManager.setShouldSkipInstallLaunch(true);

            return true;
        }
        else if (isLoggedIn) {
            PrimerLog.i(TAG, "Primer experience will be skipped. User is already logged in");
            return true;
        }

        // The experience is shown only when there is no required screen, no client-only user and
        // no logged-in user.
        return false;
    }

    @Override
    protected final void handlePrimerComplete() {
        // This passes null only when the user manager is missing. Otherwise the id may still be
        // empty.
        handlePrimerComplete((mLaunchDaggerHolder.mUserManager == null) ?
                null : mLaunchDaggerHolder.mUserManager.getCurrentUser().getUserId());
    }
}
