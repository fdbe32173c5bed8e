/*
 * Supplies the String from PrimerModule.providesToken on each get, throwing NullPointerException
 * if the module returns null.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrimerModule_ProvidesTokenFactory implements Factory<String> {
  private final PrimerModule module;

  public PrimerModule_ProvidesTokenFactory(PrimerModule module) {
    // This assert checks the module only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.providesToken(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(PrimerModule module) {
    return new PrimerModule_ProvidesTokenFactory(module);
  }
}
