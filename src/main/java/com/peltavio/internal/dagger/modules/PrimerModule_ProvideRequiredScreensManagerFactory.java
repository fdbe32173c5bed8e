/*
 * Builds a RequiredScreenManager on demand from the SharedPreferences supplied by a Provider,
 * through PrimerModule.provideRequiredScreensManager, and refuses a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.RequiredScreenManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideRequiredScreensManagerFactory implements Factory<RequiredScreenManager> {
  private final PrimerModule module;
  private final Provider<SharedPreferences> prefsProvider;

  public PrimerModule_ProvideRequiredScreensManagerFactory(
      PrimerModule module,
      Provider<SharedPreferences> prefsProvider) {
    // These asserts fire only when assertions are enabled; without them a null provider fails
    // later, on get.
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public RequiredScreenManager get() {
    // Each call resolves the preferences again and asks the module for a manager; a null return
    // throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRequiredScreensManager(prefsProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequiredScreenManager> create(
      PrimerModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new PrimerModule_ProvideRequiredScreensManagerFactory(module, prefsProvider);
  }
}
