/*
 * Hands out CoreModule's OkHttp client builder. Every get calls provideOkHttpClientBuilder again
 * and returns its value unchanged, so whether callers share one builder is up to the module. A
 * null result throws.
 */
package com.peltavio.internal.dagger.modules;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the module's OkHttp client builder.
 */
public final class CoreModule_ProvideOkHttpClientBuilderFactory implements Factory<OkHttpClient.Builder> {
  private final CoreModule module;

  public CoreModule_ProvideOkHttpClientBuilderFactory(CoreModule module) {
    // With assertions off, a null module is caught only at get.
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient.Builder get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClientBuilder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient.Builder> create(CoreModule module) {
    return new CoreModule_ProvideOkHttpClientBuilderFactory(module);
  }
}
