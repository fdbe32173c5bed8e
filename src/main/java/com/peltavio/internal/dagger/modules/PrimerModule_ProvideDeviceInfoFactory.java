/*
 * Supplies DeviceInfo by resolving the context provider and passing it to provideDeviceInfo on
 * each get(). Nothing is cached here; a null from the module method throws NullPointerException
 * with the library's message.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.model.DeviceInfo;

import javax.inject.Provider;

public final class PrimerModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final PrimerModule module;
  private final Provider<Context> contextProvider;

  public PrimerModule_ProvideDeviceInfoFactory(
      PrimerModule module, Provider<Context> contextProvider) {
    // Java assert runs only when assertions are enabled; otherwise a null module or provider fails
    // on the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceInfo get() {
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfo> create(PrimerModule module, Provider<Context> contextProvider) {
    return new PrimerModule_ProvideDeviceInfoFactory(module, contextProvider);
  }
}
