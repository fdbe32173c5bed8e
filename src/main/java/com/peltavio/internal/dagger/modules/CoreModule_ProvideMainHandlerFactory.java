/*
 * Supplies the main-looper Handler by calling provideMainHandler on every get(); this class keeps
 * no copy, and a null result throws.
 */
package com.peltavio.internal.dagger.modules;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideMainHandlerFactory implements Factory<Handler> {
  private final CoreModule module;

  public CoreModule_ProvideMainHandlerFactory(CoreModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Handler get() {
    return Preconditions.checkNotNull(
        module.provideMainHandler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Handler> create(CoreModule module) {
    return new CoreModule_ProvideMainHandlerFactory(module);
  }
}
