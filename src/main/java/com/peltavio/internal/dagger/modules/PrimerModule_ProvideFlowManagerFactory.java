/*
 * Builds a FlowManager on demand by resolving a RemoteDataManager, a PrimerAssetManager, a
 * UserManager and an AttributionManager from their Providers and passing them to
 * PrimerModule.provideFlowManager. The constructor, or the static create, fixes the module and the
 * providers once; every get then resolves fresh values and checks the result for null.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.PrimerAssetManager;
import com.peltavio.internal.manager.UserManager;

import javax.inject.Provider;

public final class PrimerModule_ProvideFlowManagerFactory implements Factory<FlowManager> {
  private final PrimerModule module;
  private final Provider<RemoteDataManager> remoteDataManagerProvider;
  private final Provider<PrimerAssetManager> primerAssetManagerProvider;
  private final Provider<UserManager> userManagerProvider;
  private final Provider<AttributionManager> attributionManagerProvider;

  public PrimerModule_ProvideFlowManagerFactory(
      PrimerModule module,
      Provider<RemoteDataManager> remoteDataManagerProvider,
      Provider<PrimerAssetManager> primerAssetManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<AttributionManager> attributionManagerProvider) {
    // The asserts guard against null only when assertions are enabled; otherwise a null provider
    // is stored and the problem shows at get time.
    assert module != null;
    this.module = module;
    assert remoteDataManagerProvider != null;
    this.remoteDataManagerProvider = remoteDataManagerProvider;
    assert primerAssetManagerProvider != null;
    this.primerAssetManagerProvider = primerAssetManagerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert attributionManagerProvider != null;
    this.attributionManagerProvider = attributionManagerProvider;
  }

  @Override
  public FlowManager get() {
    // The four providers are called in the order of the module method's parameters; a null return
    // from the module raises NullPointerException carrying this message instead of handing null to
    // an injection site.
    return Preconditions.checkNotNull(
        module.provideFlowManager(
            remoteDataManagerProvider.get(),
            primerAssetManagerProvider.get(),
            userManagerProvider.get(),
            attributionManagerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, typed as Factory so callers depend only on
   * get.
   */
  public static Factory<FlowManager> create(
      PrimerModule module,
      Provider<RemoteDataManager> remoteDataManagerProvider,
      Provider<PrimerAssetManager> primerAssetManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<AttributionManager> attributionManagerProvider) {
    return new PrimerModule_ProvideFlowManagerFactory(module, remoteDataManagerProvider, primerAssetManagerProvider, userManagerProvider, attributionManagerProvider);
  }
}
