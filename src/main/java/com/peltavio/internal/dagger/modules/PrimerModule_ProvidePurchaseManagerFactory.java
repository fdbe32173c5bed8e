/*
 * Builds a PurchaseManager on demand by passing the Application from its Provider to
 * PrimerModule.providePurchaseManager and rejecting a null result.
 */
package com.peltavio.internal.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.PurchaseManager;

import javax.inject.Provider;

public final class PrimerModule_ProvidePurchaseManagerFactory implements Factory<PurchaseManager> {
  private final PrimerModule module;
  private final Provider<Application> appProvider;

  public PrimerModule_ProvidePurchaseManagerFactory(
      PrimerModule module,
      Provider<Application> appProvider) {
    // With assertions disabled these checks do nothing and a null argument is stored as is.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public PurchaseManager get() {
    // Nothing is cached, so every call rereads the Application provider and reruns the module
    // method.
    return Preconditions.checkNotNull(
        module.providePurchaseManager(appProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PurchaseManager> create(
      PrimerModule module,
      Provider<Application> appProvider) {
    return new PrimerModule_ProvidePurchaseManagerFactory(module, appProvider);
  }
}
