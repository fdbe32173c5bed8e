/*
 * Dagger members injector for ScreenController. It holds one provider per injected manager;
 * injectMembers pulls a value from each provider and assigns it to the controller's
 * package-visible fields. ScreenController's constructor runs this through the core component's
 * inject call, so the fields are set before the screen lookup uses mFlowManager.
 */
package com.peltavio.internal.conductor.controller;

import dagger.MembersInjector;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.ValidationManager;

import javax.inject.Provider;

public final class ScreenController_MembersInjector
    implements MembersInjector<ScreenController> {
  private final Provider<FlowManager>
      mFlowManagerProvider;

  private final Provider<ValidationManager>
      mValidationManagerProvider;

  private final Provider<EventsManager>
      mEventsManagerProvider;

  public ScreenController_MembersInjector(
      Provider<FlowManager> mFlowManagerProvider,
      Provider<ValidationManager> mValidationManagerProvider,
      Provider<EventsManager> mEventsManagerProvider) {
    // These checks only run when the JVM has assertions enabled; otherwise a null provider fails
    // later, when get() is called during injection.
    assert mFlowManagerProvider != null;
    this.mFlowManagerProvider = mFlowManagerProvider;
    assert mValidationManagerProvider != null;
    this.mValidationManagerProvider = mValidationManagerProvider;
    assert mEventsManagerProvider != null;
    this.mEventsManagerProvider = mEventsManagerProvider;
  }

  public static MembersInjector<ScreenController> create(
      Provider<FlowManager> mFlowManagerProvider,
      Provider<ValidationManager> mValidationManagerProvider,
      Provider<EventsManager> mEventsManagerProvider) {
    return new ScreenController_MembersInjector(
        mFlowManagerProvider, mValidationManagerProvider, mEventsManagerProvider);
  }

  @Override
  public void injectMembers(ScreenController instance) {
    // A null instance fails at once with a message, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the providers anew; whether the same manager comes back depends on the
    // provider's scoping.
    instance.mFlowManager = mFlowManagerProvider.get();
    instance.mValidationManager = mValidationManagerProvider.get();
    instance.mEventsManager = mEventsManagerProvider.get();
  }

  /**
   * Static single-field variants set one manager from the given provider and leave the other
   * fields untouched.
   */
  public static void injectMEventsManager(
      ScreenController instance, Provider<EventsManager> mEventsManagerProvider) {
    instance.mEventsManager = mEventsManagerProvider.get();
  }

  public static void injectMFlowManager(
      ScreenController instance, Provider<FlowManager> mFlowManagerProvider) {
    instance.mFlowManager = mFlowManagerProvider.get();
  }

  public static void injectMValidationManager(
      ScreenController instance,
      Provider<ValidationManager> mValidationManagerProvider) {
    instance.mValidationManager = mValidationManagerProvider.get();
  }
}
