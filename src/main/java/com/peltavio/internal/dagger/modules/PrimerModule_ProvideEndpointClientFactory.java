/*
 * Builds a PrimerEndpointClient on demand by passing a DeviceInfo and an OkHttpClient.Builder,
 * each taken from its own Provider, to PrimerModule.provideEndpointClient, and refuses a null
 * result.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class PrimerModule_ProvideEndpointClientFactory implements Factory<PrimerEndpointClient> {
  private final PrimerModule module;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  public PrimerModule_ProvideEndpointClientFactory(
      PrimerModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null argument is stored
    // and shows up as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert okHttpClientBuilderProvider != null;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
  }

  @Override
  public PrimerEndpointClient get() {
    // No result is kept here, so each call asks both providers again and reruns the module method;
    // a null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideEndpointClient(
            deviceInfoProvider.get(), okHttpClientBuilderProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrimerEndpointClient> create(
      PrimerModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    return new PrimerModule_ProvideEndpointClientFactory(module, deviceInfoProvider, okHttpClientBuilderProvider);
  }
}
