/*
 * Dagger members injector for PrimerPhonePinInput. It sets the view's mPhoneManager field from a
 * provider each time injectMembers or injectMPhoneManager runs.
 */
package com.peltavio.internal.ui.views.widgets;

import dagger.MembersInjector;
import com.peltavio.internal.manager.PhoneManager;

import javax.inject.Provider;

public final class PrimerPhonePinInput_MembersInjector implements MembersInjector<PrimerPhonePinInput> {
  private final Provider<PhoneManager> mPhoneManagerProvider;

  public PrimerPhonePinInput_MembersInjector(Provider<PhoneManager> mPhoneManagerProvider) {
    assert mPhoneManagerProvider != null;
    this.mPhoneManagerProvider = mPhoneManagerProvider;
  }

  @Override
  public void injectMembers(PrimerPhonePinInput instance) {
    // A null instance is rejected with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on each injection, so whether the manager is shared depends on its
    // binding.
    instance.mPhoneManager = mPhoneManagerProvider.get();
  }

  public static MembersInjector<PrimerPhonePinInput> create(Provider<PhoneManager> mPhoneManagerProvider) {
      return new PrimerPhonePinInput_MembersInjector(mPhoneManagerProvider);
  }

  /**
   * Static form of the same assignment, with no null check on the instance.
   */
  public static void injectMPhoneManager(PrimerPhonePinInput instance, Provider<PhoneManager> mPhoneManagerProvider) {
    instance.mPhoneManager = mPhoneManagerProvider.get();
  }
}
