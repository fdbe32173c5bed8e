/*
 * Supplies SharedPreferences on demand by passing the Context from its Provider to
 * PrimerModule.provideSharedPrefs and refusing a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrimerModule_ProvideSharedPrefsFactory implements Factory<SharedPreferences> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;

  public PrimerModule_ProvideSharedPrefsFactory(
      PrimerModule module,
      Provider<Context> contextProvider) {
    // Asserts check for null only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Each call rereads the context and calls the module again; this class keeps no
    // SharedPreferences reference of its own.
    return Preconditions.checkNotNull(
        module.provideSharedPrefs(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      PrimerModule module,
      Provider<Context> contextProvider) {
    return new PrimerModule_ProvideSharedPrefsFactory(module, contextProvider);
  }
}
