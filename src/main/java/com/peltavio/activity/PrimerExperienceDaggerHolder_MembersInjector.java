/*
 * Fills PrimerExperienceDaggerHolder through Dagger's MembersInjector interface. The constructor,
 * or the static create factory, stores one Provider for each of the holder's eleven injected
 * fields. injectMembers then asks every provider for a value and writes it straight into the
 * matching public field, so a holder is usable only after that call. The providers are asked again
 * on each injection, so which instances a holder receives depends on how each binding is scoped.
 */
package com.peltavio.activity;

import dagger.MembersInjector;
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

import javax.inject.Provider;

/**
 * One injector can fill any number of holders, since it keeps no state besides its final
 * providers.
 */
public final class PrimerExperienceDaggerHolder_MembersInjector implements MembersInjector<PrimerExperienceDaggerHolder> {
  /**
   * The provider fields are final, so the bindings used for every later injection are fixed when
   * the injector is built.
   */
  private final Provider<String> mTokenProvider;
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<FacebookManager> mFacebookManagerProvider;
  private final Provider<PurchaseManager> mPurchaseManagerProvider;
  private final Provider<EventsManager> mEventsManagerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<DynamicVariableManager> mDynamicVariableManagerProvider;
  private final Provider<AttributionManager> mAttributionManagerProvider;
  private final Provider<RemoteDataManager> mRemoteDataManagerProvider;
  private final Provider<ValidationManager> mValidationManagerProvider;
  private final Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider;

  /**
   * The assert checks run only when the JVM has assertions enabled; otherwise a null provider is
   * stored and fails with a NullPointerException only when injectMembers calls get on it.
   */
  public PrimerExperienceDaggerHolder_MembersInjector(Provider<String> mTokenProvider, Provider<UserManager> mUserManagerProvider, Provider<FacebookManager> mFacebookManagerProvider, Provider<PurchaseManager> mPurchaseManagerProvider, Provider<EventsManager> mEventsManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<DynamicVariableManager> mDynamicVariableManagerProvider, Provider<AttributionManager> mAttributionManagerProvider, Provider<RemoteDataManager> mRemoteDataManagerProvider, Provider<ValidationManager> mValidationManagerProvider, Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider) {
    assert mTokenProvider != null;
    this.mTokenProvider = mTokenProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mFacebookManagerProvider != null;
    this.mFacebookManagerProvider = mFacebookManagerProvider;
    assert mPurchaseManagerProvider != null;
    this.mPurchaseManagerProvider = mPurchaseManagerProvider;
    assert mEventsManagerProvider != null;
    this.mEventsManagerProvider = mEventsManagerProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
    assert mDynamicVariableManagerProvider != null;
    this.mDynamicVariableManagerProvider = mDynamicVariableManagerProvider;
    assert mAttributionManagerProvider != null;
    this.mAttributionManagerProvider = mAttributionManagerProvider;
    assert mRemoteDataManagerProvider != null;
    this.mRemoteDataManagerProvider = mRemoteDataManagerProvider;
    assert mValidationManagerProvider != null;
    this.mValidationManagerProvider = mValidationManagerProvider;
    assert mPrimerActivityLifecycleHandlerProvider != null;
    this.mPrimerActivityLifecycleHandlerProvider = mPrimerActivityLifecycleHandlerProvider;
  }

  @Override
  public void injectMembers(PrimerExperienceDaggerHolder instance) {
    // A null holder is rejected before any provider is asked, so no provider work is done for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set one by one in this order; if a get call throws, the fields already
    // written keep their new values and the rest keep their old ones.
    instance.mToken = mTokenProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    instance.mFacebookManager = mFacebookManagerProvider.get();
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
    instance.mEventsManager = mEventsManagerProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mDynamicVariableManager = mDynamicVariableManagerProvider.get();
    instance.mAttributionManager = mAttributionManagerProvider.get();
    instance.mRemoteDataManager = mRemoteDataManagerProvider.get();
    instance.mValidationManager = mValidationManagerProvider.get();
    instance.mPrimerActivityLifecycleHandler = mPrimerActivityLifecycleHandlerProvider.get();
  }

  /**
   * Builds the same injector as the constructor; the parameters are typed generically, so passing
   * providers in the wrong order fails to compile unless two providers share a type.
   */
  public static MembersInjector<PrimerExperienceDaggerHolder> create(Provider<String> mTokenProvider, Provider<UserManager> mUserManagerProvider, Provider<FacebookManager> mFacebookManagerProvider, Provider<PurchaseManager> mPurchaseManagerProvider, Provider<EventsManager> mEventsManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<DynamicVariableManager> mDynamicVariableManagerProvider, Provider<AttributionManager> mAttributionManagerProvider, Provider<RemoteDataManager> mRemoteDataManagerProvider, Provider<ValidationManager> mValidationManagerProvider, Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider) {  
      return new PrimerExperienceDaggerHolder_MembersInjector(mTokenProvider, mUserManagerProvider, mFacebookManagerProvider, mPurchaseManagerProvider, mEventsManagerProvider, mSessionManagerProvider, mDynamicVariableManagerProvider, mAttributionManagerProvider, mRemoteDataManagerProvider, mValidationManagerProvider, mPrimerActivityLifecycleHandlerProvider);
  }
}
