/*
 * Builds a Senden on demand by passing a Context and a PrimerEndpointClient, each from its own
 * Provider, to PrimerModule.provideSenden, and rejects a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.events.Senden;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

public final class PrimerModule_ProvideSendenFactory implements Factory<Senden> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;
  private final Provider<PrimerEndpointClient> endpointClientProvider;

  public PrimerModule_ProvideSendenFactory(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    // The asserts are active only when assertions are enabled, so otherwise null arguments pass
    // this constructor unchecked.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert endpointClientProvider != null;
    this.endpointClientProvider = endpointClientProvider;
  }

  @Override
  public Senden get() {
    // The context provider is called before the endpoint client provider, following Java's
    // left-to-right argument order; if either throws, the module method is not reached.
    return Preconditions.checkNotNull(
        module.provideSenden(contextProvider.get(), endpointClientProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Senden> create(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    return new PrimerModule_ProvideSendenFactory(module, contextProvider, endpointClientProvider);
  }
}
