/*
 * Builds a PrimerAssetManager on demand by passing the Context from its Provider to
 * PrimerModule.providesPrimerAssetManager, refusing a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.PrimerAssetManager;

import javax.inject.Provider;

public final class PrimerModule_ProvidesPrimerAssetManagerFactory implements Factory<PrimerAssetManager> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;

  public PrimerModule_ProvidesPrimerAssetManagerFactory(
      PrimerModule module,
      Provider<Context> contextProvider) {
    // Null checks here run only when assertions are enabled; otherwise a null provider fails at
    // get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrimerAssetManager get() {
    // This class keeps no instance, so each call rereads the context and asks the module again.
    return Preconditions.checkNotNull(
        module.providesPrimerAssetManager(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrimerAssetManager> create(
      PrimerModule module,
      Provider<Context> contextProvider) {
    return new PrimerModule_ProvidesPrimerAssetManagerFactory(module, contextProvider);
  }
}
