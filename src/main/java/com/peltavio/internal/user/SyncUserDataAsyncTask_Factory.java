/*
 * Dagger factory that builds a SyncUserDataAsyncTask from a callback provider and then applies the
 * task's members injector.
 */
package com.peltavio.internal.user;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SyncUserDataAsyncTask_Factory implements Factory<SyncUserDataAsyncTask> {
  private final MembersInjector<SyncUserDataAsyncTask> syncUserDataAsyncTaskMembersInjector;
  private final Provider<UserDataSyncCallback> callbackProvider;

  public SyncUserDataAsyncTask_Factory(
      MembersInjector<SyncUserDataAsyncTask> syncUserDataAsyncTaskMembersInjector, 
      Provider<UserDataSyncCallback> callbackProvider) {
    // These are assertions only; they check nothing unless enabled at run time.
    assert syncUserDataAsyncTaskMembersInjector != null;
    this.syncUserDataAsyncTaskMembersInjector = syncUserDataAsyncTaskMembersInjector;
    assert callbackProvider != null;
    this.callbackProvider = callbackProvider;
  }

  /**
   * Each call makes a new task. Its constructor already injects the holder from the global
   * component, and the members injector is applied to the finished instance, which is then
   * returned.
   */
  @Override
  public SyncUserDataAsyncTask get() {
    return MembersInjectors.injectMembers(
        syncUserDataAsyncTaskMembersInjector, new SyncUserDataAsyncTask(callbackProvider.get()));
  }

  public static Factory<SyncUserDataAsyncTask> create(
      MembersInjector<SyncUserDataAsyncTask> syncUserDataAsyncTaskMembersInjector, 
      Provider<UserDataSyncCallback> callbackProvider) {  
      return new SyncUserDataAsyncTask_Factory(syncUserDataAsyncTaskMembersInjector, callbackProvider);
  }
}
