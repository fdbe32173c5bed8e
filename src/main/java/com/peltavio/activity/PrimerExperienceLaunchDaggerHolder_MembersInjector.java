/*
 * Fills PrimerExperienceLaunchDaggerHolder through Dagger's MembersInjector. It keeps one provider
 * each for the user, session and required-screen managers, and injectMembers copies one value from
 * each into the holder's public fields.
 */
package com.peltavio.activity;

import dagger.MembersInjector;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;

import javax.inject.Provider;

public final class PrimerExperienceLaunchDaggerHolder_MembersInjector implements MembersInjector<PrimerExperienceLaunchDaggerHolder> {
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<RequiredScreenManager> mRequiredScreenManagerProvider;

  public PrimerExperienceLaunchDaggerHolder_MembersInjector(Provider<UserManager> mUserManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {
    // The asserts run only with assertions enabled; otherwise a null provider fails later, inside
    // injectMembers.
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mSessionManagerProvider != null;
    this.mSessionManagerProvider = mSessionManagerProvider;
    assert mRequiredScreenManagerProvider != null;
    this.mRequiredScreenManagerProvider = mRequiredScreenManagerProvider;
  }

  @Override
  public void injectMembers(PrimerExperienceLaunchDaggerHolder instance) {
    // Rejects a null holder before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Written in order; if a provider throws, the fields after it keep their previous values.
    instance.mUserManager = mUserManagerProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequiredScreenManager = mRequiredScreenManagerProvider.get();
  }

  /**
   * Same result as calling the constructor with the same three providers.
   */
  public static MembersInjector<PrimerExperienceLaunchDaggerHolder> create(Provider<UserManager> mUserManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<RequiredScreenManager> mRequiredScreenManagerProvider) {  
      return new PrimerExperienceLaunchDaggerHolder_MembersInjector(mUserManagerProvider, mSessionManagerProvider, mRequiredScreenManagerProvider);
  }
}
