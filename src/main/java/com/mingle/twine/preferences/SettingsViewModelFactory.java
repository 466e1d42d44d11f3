/*
 * Builds SettingsViewModel objects for Dagger. It needs only the Application, which each get()
 * call takes from the single provider before constructing a new view model.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModelFactory implements Factory<SettingsViewModel> {
  private final Provider<Application> applicationProvider;

  public SettingsViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static SettingsViewModelFactory create(Provider<Application> applicationProvider) {
    return new SettingsViewModelFactory(applicationProvider);
  }

  /**
   * Static builder that takes the Application directly instead of using the provider.
   */
  public static SettingsViewModel newInstance(Application application) {
    return new SettingsViewModel(application);
  }
}
