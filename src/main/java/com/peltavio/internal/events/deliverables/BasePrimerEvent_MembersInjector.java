/*
 * Sets the three injectable fields of BasePrimerEvent from Dagger providers. BasePrimerEvent
 * reaches it through the core component's inject call. injectMembers pulls one value from each
 * provider and assigns it directly to the instance. The static helpers do the same for a single
 * field.
 */
package com.peltavio.internal.events.deliverables;

import dagger.MembersInjector;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.manager.SessionManager;

import javax.inject.Provider;

import org.json.JSONObject;

public final class BasePrimerEvent_MembersInjector implements MembersInjector<BasePrimerEvent> {
  /**
   * One provider per injectable field, fixed at construction and reused for every instance
   * injected.
   */
  private final Provider<JSONObject> mJsonProvider;
  private final Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;

  public BasePrimerEvent_MembersInjector(
      Provider<JSONObject> mJsonProvider,
      Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider surfaces
    // later as an exception from get().
    assert mJsonProvider != null;
    this.mJsonProvider = mJsonProvider;
    assert mPrimerActivityLifecycleHandlerProvider != null;
    this.mPrimerActivityLifecycleHandlerProvider = mPrimerActivityLifecycleHandlerProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static MembersInjector<BasePrimerEvent> create(
      Provider<JSONObject> mJsonProvider,
      Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new BasePrimerEvent_MembersInjector(
        mJsonProvider, mPrimerActivityLifecycleHandlerProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(BasePrimerEvent instance) {
    // A null target fails fast with a NullPointerException instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per field for each injection, so each event receives whatever object
    // the provider returns at that moment. This overwrites the JSONObject from the field
    // initializer.
    instance.mJson = mJsonProvider.get();
    instance.mPrimerActivityLifecycleHandler = mPrimerActivityLifecycleHandlerProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  /**
   * Single-field version of the corresponding line in injectMembers.
   */
  public static void injectMJson(BasePrimerEvent instance, Provider<JSONObject> mJsonProvider) {
    instance.mJson = mJsonProvider.get();
  }

  public static void injectMPrimerActivityLifecycleHandler(
      BasePrimerEvent instance,
      Provider<PrimerActivityLifecycleHandler> mPrimerActivityLifecycleHandlerProvider) {
    instance.mPrimerActivityLifecycleHandler = mPrimerActivityLifecycleHandlerProvider.get();
  }

  public static void injectMSessionManager(
      BasePrimerEvent instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }
}
