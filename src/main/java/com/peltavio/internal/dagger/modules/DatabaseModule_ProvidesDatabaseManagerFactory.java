/*
 * Supplies the DatabaseManager by calling providesDatabaseManager on each get(); nothing is cached
 * here, and a null result throws NullPointerException.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.database.DatabaseManager;

public final class DatabaseModule_ProvidesDatabaseManagerFactory implements Factory<DatabaseManager> {
  private final DatabaseModule module;

  public DatabaseModule_ProvidesDatabaseManagerFactory(DatabaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DatabaseManager get() {
    return Preconditions.checkNotNull(
        module.providesDatabaseManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DatabaseManager> create(DatabaseModule module) {
    return new DatabaseModule_ProvidesDatabaseManagerFactory(module);
  }
}
