/*
 * Fills the five injectable fields of SyncUserDataAsyncTask.DaggerHolder from Dagger providers.
 * create or the constructor keeps one provider per field. injectMembers then assigns all five in a
 * fixed order, while each static inject method sets a single field from a provider passed in
 * directly. Every assignment calls get on its provider at injection time, so the provider decides
 * whether the value is new or shared.
 */
package com.peltavio.internal.user;

import dagger.MembersInjector;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

public final class SyncUserDataAsyncTask_DaggerHolder_MembersInjector implements MembersInjector<SyncUserDataAsyncTask.DaggerHolder> {
  /**
   * One provider per holder field, in the same order that injectMembers assigns them.
   */
  private final Provider<PrimerEndpointClient> mEndpointClientProvider;
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<String> mTokenProvider;
  private final Provider<DeviceInfo> mDeviceInfoProvider;
  private final Provider<AttributionManager> mAttributionManagerProvider;

  /**
   * The null checks are Java assertions, so they run only when assertions are enabled; otherwise a
   * null provider surfaces later as a NullPointerException during injection.
   */
  public SyncUserDataAsyncTask_DaggerHolder_MembersInjector(
      Provider<PrimerEndpointClient> mEndpointClientProvider, 
      Provider<UserManager> mUserManagerProvider, 
      Provider<String> mTokenProvider, 
      Provider<DeviceInfo> mDeviceInfoProvider, 
      Provider<AttributionManager> mAttributionManagerProvider) {
    assert mEndpointClientProvider != null;
    this.mEndpointClientProvider = mEndpointClientProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mTokenProvider != null;
    this.mTokenProvider = mTokenProvider;
    assert mDeviceInfoProvider != null;
    this.mDeviceInfoProvider = mDeviceInfoProvider;
    assert mAttributionManagerProvider != null;
    this.mAttributionManagerProvider = mAttributionManagerProvider;
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static MembersInjector<SyncUserDataAsyncTask.DaggerHolder> create(
      Provider<PrimerEndpointClient> mEndpointClientProvider, 
      Provider<UserManager> mUserManagerProvider, 
      Provider<String> mTokenProvider, 
      Provider<DeviceInfo> mDeviceInfoProvider, 
      Provider<AttributionManager> mAttributionManagerProvider) {  
      return new SyncUserDataAsyncTask_DaggerHolder_MembersInjector(mEndpointClientProvider, mUserManagerProvider, mTokenProvider, mDeviceInfoProvider, mAttributionManagerProvider);
  }

  /**
   * Sets one field without an injector instance; the provider's get runs on every call.
   */
  public static void injectMAttributionManager(SyncUserDataAsyncTask.DaggerHolder instance, Provider<AttributionManager> mAttributionManagerProvider) {
    instance.mAttributionManager = mAttributionManagerProvider.get();
  }

  public static void injectMDeviceInfo(SyncUserDataAsyncTask.DaggerHolder instance, Provider<DeviceInfo> mDeviceInfoProvider) {
    instance.mDeviceInfo = mDeviceInfoProvider.get();
  }

  public static void injectMEndpointClient(SyncUserDataAsyncTask.DaggerHolder instance, Provider<PrimerEndpointClient> mEndpointClientProvider) {
    instance.mEndpointClient = mEndpointClientProvider.get();
  }

  public static void injectMToken(SyncUserDataAsyncTask.DaggerHolder instance, Provider<String> mTokenProvider) {
    instance.mToken = mTokenProvider.get();
  }

  public static void injectMUserManager(SyncUserDataAsyncTask.DaggerHolder instance, Provider<UserManager> mUserManagerProvider) {
    instance.mUserManager = mUserManagerProvider.get();
  }

  /**
   * Rejects a null holder up front. Each field is then overwritten, so injecting twice replaces
   * earlier values with fresh results from the providers.
   */
  @Override
  public void injectMembers(SyncUserDataAsyncTask.DaggerHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEndpointClient = mEndpointClientProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    instance.mToken = mTokenProvider.get();
    instance.mDeviceInfo = mDeviceInfoProvider.get();
    instance.mAttributionManager = mAttributionManagerProvider.get();
  }

}
