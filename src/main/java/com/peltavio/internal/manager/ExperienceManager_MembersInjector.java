/*
 * Fills the nine manager fields of an ExperienceManager from Dagger providers. The constructor, or
 * the static create factory that calls it, keeps one provider per field. injectMembers then calls
 * get() on each provider in a fixed order and assigns the results. The static injectM... methods
 * each set one field from a provider passed in by the caller, and they skip the instance null
 * check.
 */
package com.peltavio.internal.manager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExperienceManager_MembersInjector implements MembersInjector<ExperienceManager> {
  /**
   * Each provider is kept for the injector's lifetime and queried again on every injectMembers
   * call. Whether two injected instances share a manager depends on the provider's scoping, not on
   * this class.
   */
  private final Provider<FacebookManager> mFacebookManagerProvider;
  private final Provider<DynamicVariableManager> mDynamicVariableManagerProvider;
  private final Provider<FlowManager> mFlowManagerProvider;
  private final Provider<ValidationManager> mValidationManagerProvider;
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<PurchaseManager> mPurchaseManagerProvider;
  private final Provider<EventsManager> mEventsManagerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<RequiredScreenManager> mRequiredScreensManagerProvider;

  /**
   * The asserts reject null providers only when the JVM runs with assertions enabled. Otherwise a
   * null provider is stored and throws a NullPointerException later, at its get() call in
   * injectMembers.
   */
  public ExperienceManager_MembersInjector(Provider<FacebookManager> mFacebookManagerProvider, Provider<DynamicVariableManager> mDynamicVariableManagerProvider, Provider<FlowManager> mFlowManagerProvider, Provider<ValidationManager> mValidationManagerProvider, Provider<UserManager> mUserManagerProvider, Provider<PurchaseManager> mPurchaseManagerProvider, Provider<EventsManager> mEventsManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<RequiredScreenManager> mRequiredScreensManagerProvider) {  
    assert mFacebookManagerProvider != null;
    this.mFacebookManagerProvider = mFacebookManagerProvider;
    assert mDynamicVariableManagerProvider != null;
    this.mDynamicVariableManagerProvider = mDynamicVariableManagerProvider;
    assert mFlowManagerProvider != null;
    this.mFlowManagerProvider = mFlowManagerProvider;
    assert mValidationManagerProvider != null;
    this.mValidationManagerProvider = mValidationManagerProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mPurchaseManagerProvider != null;
    this.mPurchaseManagerProvider = mPurchaseManagerProvider;
    assert mEventsManagerProvider != null;
    this.mEventsManagerProvider = mEventsManagerProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
    assert mRequiredScreensManagerProvider != null;
    this.mRequiredScreensManagerProvider = mRequiredScreensManagerProvider;
  }

  /**
   * Returns a new injector over the same nine providers, taking its arguments in the same order as
   * the constructor.
   */
  public static MembersInjector<ExperienceManager> create(Provider<FacebookManager> mFacebookManagerProvider, Provider<DynamicVariableManager> mDynamicVariableManagerProvider, Provider<FlowManager> mFlowManagerProvider, Provider<ValidationManager> mValidationManagerProvider, Provider<UserManager> mUserManagerProvider, Provider<PurchaseManager> mPurchaseManagerProvider, Provider<EventsManager> mEventsManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<RequiredScreenManager> mRequiredScreensManagerProvider) {  
      return new ExperienceManager_MembersInjector(mFacebookManagerProvider, mDynamicVariableManagerProvider, mFlowManagerProvider, mValidationManagerProvider, mUserManagerProvider, mPurchaseManagerProvider, mEventsManagerProvider, mSessionManagerProvider, mRequiredScreensManagerProvider);
  }

  @Override
  public void injectMembers(ExperienceManager instance) {
    // Fails at once with a descriptive message, instead of letting the first field assignment
    // throw a bare NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are queried in this order. If one get() throws, the fields assigned before it
    // keep their new values and the later fields keep their old ones.
    instance.mFacebookManager = mFacebookManagerProvider.get();
    instance.mDynamicVariableManager = mDynamicVariableManagerProvider.get();
    instance.mFlowManager = mFlowManagerProvider.get();
    instance.mValidationManager = mValidationManagerProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
    instance.mEventsManager = mEventsManagerProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequiredScreensManager = mRequiredScreensManagerProvider.get();
  }

  /**
   * Unlike injectMembers, none of these static setters checks instance for null, so a null
   * instance ends in a NullPointerException.
   */
  public static void injectMFacebookManager(ExperienceManager instance, Provider<FacebookManager> mFacebookManagerProvider) {
    instance.mFacebookManager = mFacebookManagerProvider.get();
  }

  public static void injectMDynamicVariableManager(ExperienceManager instance, Provider<DynamicVariableManager> mDynamicVariableManagerProvider) {
    instance.mDynamicVariableManager = mDynamicVariableManagerProvider.get();
  }

  public static void injectMFlowManager(ExperienceManager instance, Provider<FlowManager> mFlowManagerProvider) {
    instance.mFlowManager = mFlowManagerProvider.get();
  }

  public static void injectMValidationManager(ExperienceManager instance, Provider<ValidationManager> mValidationManagerProvider) {
    instance.mValidationManager = mValidationManagerProvider.get();
  }

  public static void injectMUserManager(ExperienceManager instance, Provider<UserManager> mUserManagerProvider) {
    instance.mUserManager = mUserManagerProvider.get();
  }

  public static void injectMPurchaseManager(ExperienceManager instance, Provider<PurchaseManager> mPurchaseManagerProvider) {
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
  }

  public static void injectMEventsManager(ExperienceManager instance, Provider<EventsManager> mEventsManagerProvider) {
    instance.mEventsManager = mEventsManagerProvider.get();
  }

  public static void injectMSessionManager(ExperienceManager instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  /**
   * Sets only mRequiredScreensManager and leaves the other eight fields as they were.
   */
  public static void injectMRequiredScreensManager(ExperienceManager instance, Provider<RequiredScreenManager> mRequiredScreensManagerProvider) {
    instance.mRequiredScreensManager = mRequiredScreensManagerProvider.get();
  }
}
