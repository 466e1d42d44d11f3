/*
 * Builds LoginViewModel objects for Dagger. Each get() call takes the Application from the single
 * provider and constructs a new view model from it.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModelFactory implements Factory<LoginViewModel> {
  private final Provider<Application> applicationProvider;

  public LoginViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static LoginViewModelFactory create(Provider<Application> applicationProvider) {
    return new LoginViewModelFactory(applicationProvider);
  }

  /**
   * Static builder that takes the Application directly instead of using the provider.
   */
  public static LoginViewModel newInstance(Application application) {
    return new LoginViewModel(application);
  }
}
