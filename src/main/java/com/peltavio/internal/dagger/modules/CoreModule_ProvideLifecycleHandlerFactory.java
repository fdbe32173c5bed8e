/*
 * Supplies the module's lifecycle handler by calling provideLifecycleHandler on each get() and
 * rejecting a null result with the library's NullPointerException message.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.PrimerActivityLifecycleHandler;

public final class CoreModule_ProvideLifecycleHandlerFactory
    implements Factory<PrimerActivityLifecycleHandler> {
  private final CoreModule module;

  public CoreModule_ProvideLifecycleHandlerFactory(CoreModule module) {
    // Java assert only runs when assertions are enabled; otherwise a null module fails on the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public PrimerActivityLifecycleHandler get() {
    return Preconditions.checkNotNull(
        module.provideLifecycleHandler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrimerActivityLifecycleHandler> create(CoreModule module) {
    return new CoreModule_ProvideLifecycleHandlerFactory(module);
  }
}
