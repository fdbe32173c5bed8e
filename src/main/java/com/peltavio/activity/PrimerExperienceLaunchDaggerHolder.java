/*
 * Carries the user, session and required-screen managers; they are null until
 * PrimerExperienceLaunchDaggerHolder_MembersInjector.injectMembers runs.
 */
package com.peltavio.activity;

import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;

import javax.inject.Inject;

public class PrimerExperienceLaunchDaggerHolder {

    /* Managers */
    @Inject public UserManager mUserManager;
    @Inject public SessionManager mSessionManager;
    @Inject public RequiredScreenManager mRequiredScreenManager;
}
