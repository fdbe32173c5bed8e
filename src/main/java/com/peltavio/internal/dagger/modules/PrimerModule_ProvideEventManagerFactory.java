/*
 * Builds an EventsManager on demand from a Context, a Senden and a PrimerActivityLifecycleHandler,
 * each taken from its own Provider and passed to PrimerModule.provideEventManager; the result must
 * not be null.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.events.Senden;
import com.peltavio.internal.manager.EventsManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideEventManagerFactory implements Factory<EventsManager> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Senden> sendenProvider;
  private final Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider;

  public PrimerModule_ProvideEventManagerFactory(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<Senden> sendenProvider,
      Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider) {
    // Each assert checks its argument only when assertions are enabled, so without them a null
    // provider is accepted here and fails later inside get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sendenProvider != null;
    this.sendenProvider = sendenProvider;
    assert lifecycleHandlerProvider != null;
    this.lifecycleHandlerProvider = lifecycleHandlerProvider;
  }

  @Override
  public EventsManager get() {
    // Arguments are evaluated left to right, so the context is resolved first; if one provider
    // throws, the later ones are not asked and the module method never runs. Each call builds
    // afresh, because nothing is cached here.
    return Preconditions.checkNotNull(
        module.provideEventManager(
            contextProvider.get(), sendenProvider.get(), lifecycleHandlerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsManager> create(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<Senden> sendenProvider,
      Provider<PrimerActivityLifecycleHandler> lifecycleHandlerProvider) {
    return new PrimerModule_ProvideEventManagerFactory(module, contextProvider, sendenProvider, lifecycleHandlerProvider);
  }
}
