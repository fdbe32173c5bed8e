/*
 * Builds a ValidationManager on demand by passing the PhoneManager from its Provider to
 * PrimerModule.provideValidationManager, and rejects a null result.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.manager.ValidationManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideValidationManagerFactory implements Factory<ValidationManager> {
  private final PrimerModule module;
  private final Provider<PhoneManager> phoneManagerProvider;

  public PrimerModule_ProvideValidationManagerFactory(
      PrimerModule module,
      Provider<PhoneManager> phoneManagerProvider) {
    // These checks apply only when assertions are enabled; otherwise a null provider is stored.
    assert module != null;
    this.module = module;
    assert phoneManagerProvider != null;
    this.phoneManagerProvider = phoneManagerProvider;
  }

  @Override
  public ValidationManager get() {
    // The PhoneManager is requested again on every call, so sharing depends on that provider; a
    // null from the module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideValidationManager(phoneManagerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ValidationManager> create(
      PrimerModule module,
      Provider<PhoneManager> phoneManagerProvider) {
    return new PrimerModule_ProvideValidationManagerFactory(module, phoneManagerProvider);
  }
}
