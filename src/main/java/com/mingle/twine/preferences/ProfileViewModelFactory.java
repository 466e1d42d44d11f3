/*
 * Builds ProfileViewModel objects for Dagger. Each get() call takes an Application and a
 * UserRepository from the two providers and passes them to the constructor, so every call returns
 * a new view model.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModelFactory implements Factory<ProfileViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserRepository> repositoryProvider;

  public ProfileViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Both providers are asked for their values on each call, not once at construction.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static ProfileViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    return new ProfileViewModelFactory(applicationProvider, repositoryProvider);
  }

  /**
   * Static builder that bypasses the providers, for callers that already hold both dependencies.
   */
  public static ProfileViewModel newInstance(Application application,
      UserRepository repository) {
    return new ProfileViewModel(application, repository);
  }
}
