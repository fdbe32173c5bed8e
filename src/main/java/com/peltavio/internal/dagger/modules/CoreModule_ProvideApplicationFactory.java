/*
 * Hands out CoreModule's Application. Each get calls provideApplication anew and throws with the
 * message below if that returns null. create is a static shortcut for the constructor.
 */
package com.peltavio.internal.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the module's application.
 */
public final class CoreModule_ProvideApplicationFactory implements Factory<Application> {
  private final CoreModule module;

  public CoreModule_ProvideApplicationFactory(CoreModule module) {
    // The assert runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    return Preconditions.checkNotNull(
        module.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(CoreModule module) {
    return new CoreModule_ProvideApplicationFactory(module);
  }
}
