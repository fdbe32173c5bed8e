/*
 * Builds a UserManager on demand from a DynamicVariableManager, SharedPreferences, a
 * PrimerEndpointClient and an EventsManager, each resolved through its own Provider and passed to
 * PrimerModule.provideUserManager. The providers are fixed at construction; each get resolves all
 * four in parameter order and rejects a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.network.PrimerEndpointClient;

import javax.inject.Provider;

public final class PrimerModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final PrimerModule module;
  private final Provider<DynamicVariableManager> dynamicVariableManagerProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<PrimerEndpointClient> endpointClientProvider;
  private final Provider<EventsManager> eventsManagerProvider;

  public PrimerModule_ProvideUserManagerFactory(
      PrimerModule module,
      Provider<DynamicVariableManager> dynamicVariableManagerProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<PrimerEndpointClient> endpointClientProvider,
      Provider<EventsManager> eventsManagerProvider) {
    // With assertions disabled these lines only assign, so a null provider is kept and fails when
    // get dereferences it.
    assert module != null;
    this.module = module;
    assert dynamicVariableManagerProvider != null;
    this.dynamicVariableManagerProvider = dynamicVariableManagerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert endpointClientProvider != null;
    this.endpointClientProvider = endpointClientProvider;
    assert eventsManagerProvider != null;
    this.eventsManagerProvider = eventsManagerProvider;
  }

  @Override
  public UserManager get() {
    // The four providers are called in the order listed, dynamic variables first and events
    // manager last; an exception from any of them stops the later calls and the module method. A
    // null UserManager throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideUserManager(
            dynamicVariableManagerProvider.get(),
            prefsProvider.get(),
            endpointClientProvider.get(),
            eventsManagerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserManager> create(
      PrimerModule module,
      Provider<DynamicVariableManager> dynamicVariableManagerProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<PrimerEndpointClient> endpointClientProvider,
      Provider<EventsManager> eventsManagerProvider) {
    return new PrimerModule_ProvideUserManagerFactory(module, dynamicVariableManagerProvider, prefsProvider, endpointClientProvider, eventsManagerProvider);
  }
}
