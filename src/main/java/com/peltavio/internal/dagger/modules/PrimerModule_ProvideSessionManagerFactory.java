/*
 * Builds a SessionManager on demand by passing SharedPreferences and a
 * PrimerActivityLifecycleHandler, each from its Provider, to PrimerModule.provideSessionManager.
 * The static create and the constructor store the same references, and get checks the module's
 * result for null.
 */
package com.peltavio.internal.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.manager.SessionManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideSessionManagerFactory implements Factory<SessionManager> {
  private final PrimerModule module;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider;

  public PrimerModule_ProvideSessionManagerFactory(
      PrimerModule module,
      Provider<SharedPreferences> prefsProvider,
      Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider) {
    // These null checks execute only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert lifecycleHandlerProvider != null;
    this.lifecycleHandlerProvider = lifecycleHandlerProvider;
  }

  @Override
  public SessionManager get() {
    // Both dependencies are resolved on every call, preferences first, and no SessionManager is
    // kept here; a null from the module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSessionManager(prefsProvider.get(), lifecycleHandlerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionManager> create(
      PrimerModule module,
      Provider<SharedPreferences> prefsProvider,
      Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider) {
    return new PrimerModule_ProvideSessionManagerFactory(module, prefsProvider, lifecycleHandlerProvider);
  }
}
