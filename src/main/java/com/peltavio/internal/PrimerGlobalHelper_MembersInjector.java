/*
 * Fills the dependency fields of a PrimerGlobalHelper from ten providers, one per field. The
 * providers are handed in once, through the constructor or create, and kept; each injectMembers
 * call then asks every provider for a value and writes it straight into the helper's
 * package-private and public fields. Until that call has run, those fields stay null, which is why
 * the helper's entry points check them before use. The static inject methods set one field each
 * from a provider given at the call.
 */
package com.peltavio.internal;

import dagger.MembersInjector;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.manager.ValidationManager;
import com.peltavio.internal.model.DeviceInfo;

import javax.inject.Provider;

/**
 * Injects the dependencies of {@link PrimerGlobalHelper}.
 */
public final class PrimerGlobalHelper_MembersInjector implements MembersInjector<PrimerGlobalHelper> {
  /**
   * One provider per injected field; each is asked for a value on every injectMembers call, so
   * whether a field gets a new or a shared object depends on how that provider was built.
   */
  private final Provider<FacebookManager> mFacebookManagerProvider;
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<ValidationManager> mValidationManagerProvider;
  private final Provider<EventsManager> mEventsManagerProvider;
  private final Provider<AttributionManager> mAttributionManagerProvider;
  private final Provider<String> mTokenProvider;
  private final Provider<DeviceInfo> mDeviceInfoProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<RemoteDataManager> mRemoteDataManagerProvider;
  private final Provider<RequiredScreenManager> mRequiredScreenManagerProvider;

  public PrimerGlobalHelper_MembersInjector(
      Provider<FacebookManager> mFacebookManagerProvider,
      Provider<UserManager> mUserManagerProvider,
      Provider<ValidationManager> mValidationManagerProvider,
      Provider<EventsManager> mEventsManagerProvider,
      Provider<AttributionManager> mAttributionManagerProvider,
      Provider<String> mTokenProvider,
      Provider<DeviceInfo> mDeviceInfoProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RemoteDataManager> mRemoteDataManagerProvider,
      Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {
    // These asserts only run when Java assertions are enabled; with them off, a null provider is
    // stored and the failure surfaces later as a NullPointerException at its get call in
    // injectMembers.
    assert mFacebookManagerProvider != null;
    this.mFacebookManagerProvider = mFacebookManagerProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mValidationManagerProvider != null;
    this.mValidationManagerProvider = mValidationManagerProvider;
    assert mEventsManagerProvider != null;
    this.mEventsManagerProvider = mEventsManagerProvider;
    assert mAttributionManagerProvider != null;
    this.mAttributionManagerProvider = mAttributionManagerProvider;
    assert mTokenProvider != null;
    this.mTokenProvider = mTokenProvider;
    assert mDeviceInfoProvider != null;
    this.mDeviceInfoProvider = mDeviceInfoProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
    assert mRemoteDataManagerProvider != null;
    this.mRemoteDataManagerProvider = mRemoteDataManagerProvider;
    assert mRequiredScreenManagerProvider != null;
    this.mRequiredScreenManagerProvider = mRequiredScreenManagerProvider;
  }

  @Override
  public void injectMembers(PrimerGlobalHelper instance) {
    // Fails at once on a null target rather than partway through the assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set one by one in this order, so if a get call throws, the fields above it are
    // already set and the ones below keep their old values; in the helper's background build that
    // exception is caught and initialization is marked as failed.
    instance.mFacebookManager = mFacebookManagerProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    instance.mValidationManager = mValidationManagerProvider.get();
    instance.mEventsManager = mEventsManagerProvider.get();
    instance.mAttributionManager = mAttributionManagerProvider.get();
    // Replaces the token the helper's options constructor stored before the background build, so
    // after injection the helper holds the provider's token.
    instance.mToken = mTokenProvider.get();
    instance.mDeviceInfo = mDeviceInfoProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRemoteDataManager = mRemoteDataManagerProvider.get();
    instance.mRequiredScreenManager = mRequiredScreenManagerProvider.get();
  }

  /**
   * Static factory that builds the same injector as the constructor, with the providers in the
   * same order.
   */
  public static MembersInjector<PrimerGlobalHelper> create(
      Provider<FacebookManager> mFacebookManagerProvider,
      Provider<UserManager> mUserManagerProvider,
      Provider<ValidationManager> mValidationManagerProvider,
      Provider<EventsManager> mEventsManagerProvider,
      Provider<AttributionManager> mAttributionManagerProvider,
      Provider<String> mTokenProvider,
      Provider<DeviceInfo> mDeviceInfoProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RemoteDataManager> mRemoteDataManagerProvider,
      Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {
    return new PrimerGlobalHelper_MembersInjector(mFacebookManagerProvider, mUserManagerProvider, mValidationManagerProvider, mEventsManagerProvider, mAttributionManagerProvider, mTokenProvider, mDeviceInfoProvider, mSessionManagerProvider, mRemoteDataManagerProvider, mRequiredScreenManagerProvider);
  }

  /**
   * Sets just this one field with a single get call, leaving the helper's other fields untouched;
   * the sibling methods below work the same way for their fields.
   */
  public static void injectMFacebookManager(PrimerGlobalHelper instance, Provider<FacebookManager> mFacebookManagerProvider) {
    instance.mFacebookManager = mFacebookManagerProvider.get();
  }

  public static void injectMUserManager(PrimerGlobalHelper instance, Provider<UserManager> mUserManagerProvider) {
    instance.mUserManager = mUserManagerProvider.get();
  }

  public static void injectMValidationManager(PrimerGlobalHelper instance, Provider<ValidationManager> mValidationManagerProvider) {
    instance.mValidationManager = mValidationManagerProvider.get();
  }

  public static void injectMEventsManager(PrimerGlobalHelper instance, Provider<EventsManager> mEventsManagerProvider) {
    instance.mEventsManager = mEventsManagerProvider.get();
  }

  public static void injectMAttributionManager(PrimerGlobalHelper instance, Provider<AttributionManager> mAttributionManagerProvider) {
    instance.mAttributionManager = mAttributionManagerProvider.get();
  }

  public static void injectMDeviceInfo(PrimerGlobalHelper instance, Provider<DeviceInfo> mDeviceInfoProvider) {
    instance.mDeviceInfo = mDeviceInfoProvider.get();
  }

  public static void injectMSessionManager(PrimerGlobalHelper instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }
}
