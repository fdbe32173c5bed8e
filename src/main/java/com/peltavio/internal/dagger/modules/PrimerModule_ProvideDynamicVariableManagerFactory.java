/*
 * Supplies the DynamicVariableManager from the module and providers for the purchase and
 * validation managers. Each get() resolves both providers, purchase first, then calls
 * provideDynamicVariableManager, which builds the manager on the validation manager and registers
 * it as an inventory listener on the purchase manager. Because nothing is cached here, calling
 * get() more than once without outer scoping would register more than one listener.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.manager.ValidationManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideDynamicVariableManagerFactory
    implements Factory<DynamicVariableManager> {
  private final PrimerModule module;
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<ValidationManager> validationManagerProvider;

  public PrimerModule_ProvideDynamicVariableManagerFactory(
      PrimerModule module,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<ValidationManager> validationManagerProvider) {
    // Java assert runs only when assertions are enabled; otherwise a null argument fails with
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
    assert validationManagerProvider != null;
    this.validationManagerProvider = validationManagerProvider;
  }

  @Override
  public DynamicVariableManager get() {
    // The purchase manager obtained here is the one the new instance is registered with, so both
    // must come from the same scope to share inventory updates.
    return Preconditions.checkNotNull(
        module.provideDynamicVariableManager(
            purchaseManagerProvider.get(), validationManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DynamicVariableManager> create(
      PrimerModule module,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<ValidationManager> validationManagerProvider) {
    return new PrimerModule_ProvideDynamicVariableManagerFactory(
        module, purchaseManagerProvider, validationManagerProvider);
  }
}
