/*
 * Fills the twelve dependency fields of LaunchAsyncTask.DaggerHolder from Dagger providers. The
 * constructor, or create(), stores one provider per field. injectMembers then calls get() on each
 * provider in a fixed order and assigns each result straight to the holder's field, so those
 * fields must not be private. Each static inject* method sets a single field from a provider
 * passed in, which assigns one dependency without a full injector. The injector keeps no state
 * beyond its providers, so one instance can fill any number of holders, each getting whatever its
 * providers return at that moment.
 */
package com.peltavio.internal;

import dagger.MembersInjector;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

/**
 * Each holder field has its own provider field, and its own get() call in injectMembers; adding a
 * dependency to the holder means adding all three here, plus the matching create() parameter and
 * inject* method.
 */
public final class LaunchAsyncTask_DaggerHolder_MembersInjector implements MembersInjector<LaunchAsyncTask.DaggerHolder> {
  private final Provider<PrimerEndpointClient> mEndpointClientProvider;

  private final Provider<FlowManager> mFlowManagerProvider;

  private final Provider<RemoteDataManager> mRemoteDataManagerProvider;

  private final Provider<AttributionManager> mAttributionManagerProvider;

  private final Provider<PurchaseManager> mPurchaseManagerProvider;

  private final Provider<UserManager> mUserManagerProvider;

  private final Provider<FacebookManager> mFacebookManagerProvider;

  private final Provider<EventsManager> mEventsManagerProvider;

  private final Provider<DeviceInfo> mDeviceInfoProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  /**
   * The token is resolved through a Provider of plain String, unlike the other dependencies, which
   * each have a dedicated type.
   */
  private final Provider<String> mTokenProvider;

  private final Provider<RequiredScreenManager> mRequiredScreenManagerProvider;

  /**
   * All twelve parameter types differ, so passing arguments in the wrong order fails to compile
   * instead of silently crossing dependencies.
   */
  public LaunchAsyncTask_DaggerHolder_MembersInjector(
      Provider<PrimerEndpointClient> mEndpointClientProvider, 
      Provider<FlowManager> mFlowManagerProvider, 
      Provider<RemoteDataManager> mRemoteDataManagerProvider, 
      Provider<AttributionManager> mAttributionManagerProvider, 
      Provider<PurchaseManager> mPurchaseManagerProvider, 
      Provider<UserManager> mUserManagerProvider, 
      Provider<FacebookManager> mFacebookManagerProvider, 
      Provider<EventsManager> mEventsManagerProvider, 
      Provider<DeviceInfo> mDeviceInfoProvider, 
      Provider<SessionManager> mSessionManagerProvider, 
      Provider<String> mTokenProvider, 
      Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {  
    // These null checks only run when Java assertions are enabled; with them off, a null provider
    // is stored and only fails with a NullPointerException at its first get() during injection.
    assert mEndpointClientProvider != null;
    this.mEndpointClientProvider = mEndpointClientProvider;
    assert mFlowManagerProvider != null;
    this.mFlowManagerProvider = mFlowManagerProvider;
    assert mRemoteDataManagerProvider != null;
    this.mRemoteDataManagerProvider = mRemoteDataManagerProvider;
    assert mAttributionManagerProvider != null;
    this.mAttributionManagerProvider = mAttributionManagerProvider;
    assert mPurchaseManagerProvider != null;
    this.mPurchaseManagerProvider = mPurchaseManagerProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mFacebookManagerProvider != null;
    this.mFacebookManagerProvider = mFacebookManagerProvider;
    assert mEventsManagerProvider != null;
    this.mEventsManagerProvider = mEventsManagerProvider;
    assert mDeviceInfoProvider != null;
    this.mDeviceInfoProvider = mDeviceInfoProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
    assert mTokenProvider != null;
    this.mTokenProvider = mTokenProvider;
    assert mRequiredScreenManagerProvider != null;
    this.mRequiredScreenManagerProvider = mRequiredScreenManagerProvider;
  }

  /**
   * Static factory that forwards its arguments unchanged to the constructor; its parameter list
   * must stay in the same order as the constructor's.
   */
  public static MembersInjector<LaunchAsyncTask.DaggerHolder> create(
      Provider<PrimerEndpointClient> mEndpointClientProvider, 
      Provider<FlowManager> mFlowManagerProvider, 
      Provider<RemoteDataManager> mRemoteDataManagerProvider, 
      Provider<AttributionManager> mAttributionManagerProvider, 
      Provider<PurchaseManager> mPurchaseManagerProvider, 
      Provider<UserManager> mUserManagerProvider, 
      Provider<FacebookManager> mFacebookManagerProvider, 
      Provider<EventsManager> mEventsManagerProvider, 
      Provider<DeviceInfo> mDeviceInfoProvider, 
      Provider<SessionManager> mSessionManagerProvider, 
      Provider<String> mTokenProvider, 
      Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {  
    return new LaunchAsyncTask_DaggerHolder_MembersInjector(mEndpointClientProvider, mFlowManagerProvider, mRemoteDataManagerProvider, mAttributionManagerProvider, mPurchaseManagerProvider, mUserManagerProvider, mFacebookManagerProvider, mEventsManagerProvider, mDeviceInfoProvider, mSessionManagerProvider, mTokenProvider, mRequiredScreenManagerProvider);
  }

  /**
   * Calls get() once per invocation, so whether repeated calls hand out the same
   * AttributionManager or a fresh one depends on how the provider's binding is scoped.
   */
  public static void injectMAttributionManager(LaunchAsyncTask.DaggerHolder instance, Provider<AttributionManager> mAttributionManagerProvider) {
    instance.mAttributionManager = mAttributionManagerProvider.get();
  }

  public static void injectMDeviceInfo(LaunchAsyncTask.DaggerHolder instance, Provider<DeviceInfo> mDeviceInfoProvider) {
    instance.mDeviceInfo = mDeviceInfoProvider.get();
  }

  public static void injectMEndpointClient(LaunchAsyncTask.DaggerHolder instance, Provider<PrimerEndpointClient> mEndpointClientProvider) {
    instance.mEndpointClient = mEndpointClientProvider.get();
  }

  public static void injectMEventsManager(LaunchAsyncTask.DaggerHolder instance, Provider<EventsManager> mEventsManagerProvider) {
    instance.mEventsManager = mEventsManagerProvider.get();
  }

  public static void injectMFacebookManager(LaunchAsyncTask.DaggerHolder instance, Provider<FacebookManager> mFacebookManagerProvider) {
    instance.mFacebookManager = mFacebookManagerProvider.get();
  }

  public static void injectMFlowManager(LaunchAsyncTask.DaggerHolder instance, Provider<FlowManager> mFlowManagerProvider) {
    instance.mFlowManager = mFlowManagerProvider.get();
  }

  public static void injectMPurchaseManager(LaunchAsyncTask.DaggerHolder instance, Provider<PurchaseManager> mPurchaseManagerProvider) {
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
  }

  public static void injectMRemoteDataManager(LaunchAsyncTask.DaggerHolder instance, Provider<RemoteDataManager> mRemoteDataManagerProvider) {
    instance.mRemoteDataManager = mRemoteDataManagerProvider.get();
  }

  public static void injectMRequiredScreenManager(LaunchAsyncTask.DaggerHolder instance, Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {
    instance.mRequiredScreenManager = mRequiredScreenManagerProvider.get();
  }

  public static void injectMSessionManager(LaunchAsyncTask.DaggerHolder instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  /**
   * The holder's mToken receives whatever String the supplied provider returns at this call,
   * including null if the provider yields it.
   */
  public static void injectMToken(LaunchAsyncTask.DaggerHolder instance, Provider<String> mTokenProvider) {
    instance.mToken = mTokenProvider.get();
  }

  public static void injectMUserManager(LaunchAsyncTask.DaggerHolder instance, Provider<UserManager> mUserManagerProvider) {
    instance.mUserManager = mUserManagerProvider.get();
  }

  @Override
  public void injectMembers(LaunchAsyncTask.DaggerHolder instance) {
    // The null check comes before any provider is asked, so a null holder triggers no get() calls
    // and no dependency construction.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are queried in this order; if one get() throws, the fields assigned before it stay
    // set and the remaining fields keep their previous values.
    instance.mEndpointClient = mEndpointClientProvider.get();
    instance.mFlowManager = mFlowManagerProvider.get();
    instance.mRemoteDataManager = mRemoteDataManagerProvider.get();
    instance.mAttributionManager = mAttributionManagerProvider.get();
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    instance.mFacebookManager = mFacebookManagerProvider.get();
    instance.mEventsManager = mEventsManagerProvider.get();
    instance.mDeviceInfo = mDeviceInfoProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mToken = mTokenProvider.get();
    instance.mRequiredScreenManager = mRequiredScreenManagerProvider.get();
  }
}
