/*
 * Builds a FacebookManager on demand by passing the Context from its Provider to
 * PrimerModule.providesFacebookManager, refusing a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.FacebookManager;

import javax.inject.Provider;

public final class PrimerModule_ProvidesFacebookManagerFactory implements Factory<FacebookManager> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;

  public PrimerModule_ProvidesFacebookManagerFactory(
      PrimerModule module,
      Provider<Context> contextProvider) {
    // The asserts here take effect only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FacebookManager get() {
    // Every call resolves the context again and reruns the module method; a null return throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesFacebookManager(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FacebookManager> create(
      PrimerModule module,
      Provider<Context> contextProvider) {
    return new PrimerModule_ProvidesFacebookManagerFactory(module, contextProvider);
  }
}
