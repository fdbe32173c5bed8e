/*
 * Builds a PhoneManager on demand by passing the PrimerEndpointClient from its Provider to
 * PrimerModule.providePhoneManager, rejecting a null result.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

public final class PrimerModule_ProvidePhoneManagerFactory implements Factory<PhoneManager> {
  private final PrimerModule module;
  private final Provider<PrimerEndpointClient> endpointClientProvider;

  public PrimerModule_ProvidePhoneManagerFactory(
      PrimerModule module,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    // Null checks here happen only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert endpointClientProvider != null;
    this.endpointClientProvider = endpointClientProvider;
  }

  @Override
  public PhoneManager get() {
    // The endpoint client is fetched again on each call, so whether instances are shared depends
    // on the provider supplied; a null return throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providePhoneManager(endpointClientProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhoneManager> create(
      PrimerModule module,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    return new PrimerModule_ProvidePhoneManagerFactory(module, endpointClientProvider);
  }
}
