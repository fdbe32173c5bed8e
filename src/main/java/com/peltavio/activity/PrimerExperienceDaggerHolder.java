/*
 * Groups the lifecycle handler, the token and the managers in one object with public fields. The
 * fields stay null until PrimerExperienceDaggerHolder_MembersInjector.injectMembers is run on the
 * instance, so it must be injected before any field is read.
 */
package com.peltavio.activity;

import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.manager.ValidationManager;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Class to hold all the dependencies at one point
 */
public class PrimerExperienceDaggerHolder {

    /* General */
    @Inject public PrimerActivityLifecycleHandler mPrimerActivityLifecycleHandler;
    /**
     * The "token" qualifier selects one particular String binding, so a different String binding
     * cannot be injected here by accident.
     */
    @Named("token") @Inject public String mToken;

    /* Managers */
    @Inject public AttributionManager mAttributionManager;
    @Inject public DynamicVariableManager mDynamicVariableManager;
    @Inject public EventsManager mEventsManager;
    @Inject public FacebookManager mFacebookManager;
    @Inject public PurchaseManager mPurchaseManager;
    @Inject public RemoteDataManager mRemoteDataManager;
    /**
     * Filled from its own provider in the injector; a holder read before injection gives null
     * here.
     */
    @Inject public SessionManager mSessionManager;
    @Inject public UserManager mUserManager;
    @Inject public ValidationManager mValidationManager;
}
