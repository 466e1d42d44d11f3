/*
 * Builds NotificationViewModel objects for Dagger. Each get() call takes the Application from the
 * single provider and constructs a new view model from it.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationViewModelFactory implements Factory<NotificationViewModel> {
  private final Provider<Application> applicationProvider;

  public NotificationViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NotificationViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static NotificationViewModelFactory create(Provider<Application> applicationProvider) {
    return new NotificationViewModelFactory(applicationProvider);
  }

  /**
   * Static builder that takes the Application directly, for callers that do not go through the
   * provider.
   */
  public static NotificationViewModel newInstance(Application application) {
    return new NotificationViewModel(application);
  }
}
