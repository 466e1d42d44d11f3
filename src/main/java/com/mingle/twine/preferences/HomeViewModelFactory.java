/*
 * Builds HomeViewModel objects for Dagger. It needs only the Application, which each get() call
 * takes from the single provider before constructing a new view model.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModelFactory implements Factory<HomeViewModel> {
  private final Provider<Application> applicationProvider;

  public HomeViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static HomeViewModelFactory create(Provider<Application> applicationProvider) {
    return new HomeViewModelFactory(applicationProvider);
  }

  /**
   * Static builder that takes the Application directly instead of using the provider.
   */
  public static HomeViewModel newInstance(Application application) {
    return new HomeViewModel(application);
  }
}
