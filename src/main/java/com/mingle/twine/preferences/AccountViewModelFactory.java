/*
 * Builds AccountViewModel objects for Dagger. Each get() call takes an Application and a
 * UserRepository from the two providers and passes them to the constructor, so every call returns
 * a new view model.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountViewModelFactory implements Factory<AccountViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserRepository> repositoryProvider;

  public AccountViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountViewModel get() {
    // The providers are asked for their values on each call, not when the factory is built, so the
    // dependencies are looked up only when a view model is requested.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static AccountViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    return new AccountViewModelFactory(applicationProvider, repositoryProvider);
  }

  /**
   * Static builder that skips the providers, for callers that already hold both dependencies.
   */
  public static AccountViewModel newInstance(Application application,
      UserRepository repository) {
    return new AccountViewModel(application, repository);
  }
}
