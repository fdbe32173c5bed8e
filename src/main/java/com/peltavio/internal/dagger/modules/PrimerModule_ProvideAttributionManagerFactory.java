/*
 * Supplies the AttributionManager from the module and four providers: context, shared preferences,
 * dynamic-variable manager and endpoint client. Each get() resolves the providers in that order,
 * passes the results to provideAttributionManager, which calls refreshAdId before returning, and
 * throws NullPointerException if the result is null. This class keeps no instance, so reuse across
 * calls comes only from how the caller scopes it.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

public final class PrimerModule_ProvideAttributionManagerFactory
    implements Factory<AttributionManager> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<DynamicVariableManager> dynamicVariableManagerProvider;
  private final Provider<PrimerEndpointClient> endpointClientProvider;

  public PrimerModule_ProvideAttributionManagerFactory(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<DynamicVariableManager> dynamicVariableManagerProvider,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    // Java assert runs only when assertions are enabled; otherwise a null argument fails with
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert dynamicVariableManagerProvider != null;
    this.dynamicVariableManagerProvider = dynamicVariableManagerProvider;
    assert endpointClientProvider != null;
    this.endpointClientProvider = endpointClientProvider;
  }

  @Override
  public AttributionManager get() {
    // Resolving the dynamic-variable provider may itself build the purchase, validation and phone
    // managers, since that manager depends on them.
    return Preconditions.checkNotNull(
        module.provideAttributionManager(
            contextProvider.get(),
            prefsProvider.get(),
            dynamicVariableManagerProvider.get(),
            endpointClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes the same arguments as the constructor and returns it typed as a
   * Factory.
   */
  public static Factory<AttributionManager> create(
      PrimerModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<DynamicVariableManager> dynamicVariableManagerProvider,
      Provider<PrimerEndpointClient> endpointClientProvider) {
    return new PrimerModule_ProvideAttributionManagerFactory(
        module,
        contextProvider,
        prefsProvider,
        dynamicVariableManagerProvider,
        endpointClientProvider);
  }
}
