/*
 * Hands out CoreModule's Context by calling provideContext on every get, with no caching. It
 * throws if the module returns null; create only wraps the constructor.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the module's context.
 */
public final class CoreModule_ProvideContextFactory implements Factory<Context> {
  private final CoreModule module;

  public CoreModule_ProvideContextFactory(CoreModule module) {
    // With assertions off, a null module gets past this point and fails only at get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(CoreModule module) {
    return new CoreModule_ProvideContextFactory(module);
  }
}
