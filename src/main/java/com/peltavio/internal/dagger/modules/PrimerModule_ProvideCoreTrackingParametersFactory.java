/*
 * Supplies the tracking JSONObject from the module and providers for attribution, device info and
 * user manager. Each get() resolves all three providers, then calls provideCoreTrackingParameters,
 * so every call yields a new object built from current state. provideCoreTrackingParameters
 * returns its object even after a JSONException, so the null check here only guards against a
 * changed module method.
 */
package com.peltavio.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.model.DeviceInfo;

import javax.inject.Provider;

import org.json.JSONObject;

public final class PrimerModule_ProvideCoreTrackingParametersFactory
    implements Factory<JSONObject> {
  private final PrimerModule module;
  private final Provider<AttributionManager> attributionManagerProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<UserManager> userManagerProvider;

  public PrimerModule_ProvideCoreTrackingParametersFactory(
      PrimerModule module,
      Provider<AttributionManager> attributionManagerProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<UserManager> userManagerProvider) {
    // Java assert runs only when assertions are enabled; otherwise a null argument fails with
    // NullPointerException when get() is first called.
    assert module != null;
    this.module = module;
    assert attributionManagerProvider != null;
    this.attributionManagerProvider = attributionManagerProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public JSONObject get() {
    // All three providers are resolved before the module method runs, so a failure building any
    // dependency stops construction of the JSON.
    return Preconditions.checkNotNull(
        module.provideCoreTrackingParameters(
            attributionManagerProvider.get(), deviceInfoProvider.get(), userManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JSONObject> create(
      PrimerModule module,
      Provider<AttributionManager> attributionManagerProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<UserManager> userManagerProvider) {
    return new PrimerModule_ProvideCoreTrackingParametersFactory(
        module, attributionManagerProvider, deviceInfoProvider, userManagerProvider);
  }
}
