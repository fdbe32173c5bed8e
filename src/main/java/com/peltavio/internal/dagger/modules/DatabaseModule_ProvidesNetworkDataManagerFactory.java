/*
 * Supplies the RemoteDataManager from a DatabaseManager provider and the module. Each get() first
 * resolves the provider, then passes that DatabaseManager to providesNetworkDataManager and throws
 * if the result is null.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.database.DatabaseManager;
import com.peltavio.internal.database.RemoteDataManager;

import javax.inject.Provider;

public final class DatabaseModule_ProvidesNetworkDataManagerFactory
    implements Factory<RemoteDataManager> {
  private final DatabaseModule module;
  private final Provider<DatabaseManager> databaseManagerProvider;

  public DatabaseModule_ProvidesNetworkDataManagerFactory(
      DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    assert module != null;
    this.module = module;
    // Java assert only runs when assertions are enabled; otherwise a null provider fails with
    // NullPointerException on the first get().
    assert databaseManagerProvider != null;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public RemoteDataManager get() {
    // The provider is asked on every call, so any reuse of one DatabaseManager comes from how that
    // provider is scoped, not from this class.
    return Preconditions.checkNotNull(
        module.providesNetworkDataManager(databaseManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RemoteDataManager> create(
      DatabaseModule module, Provider<DatabaseManager> databaseManagerProvider) {
    return new DatabaseModule_ProvidesNetworkDataManagerFactory(
        module, databaseManagerProvider);
  }
}
