/*
 * Builds SearchViewModel objects for Dagger. Each get() call takes an Application and a
 * UserRepository from the providers and constructs a new view model from them.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModelFactory implements Factory<SearchViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserRepository> repositoryProvider;

  public SearchViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Both providers are asked for their values on every call, so the dependencies are looked up
    // only when a view model is requested.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static SearchViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    return new SearchViewModelFactory(applicationProvider, repositoryProvider);
  }

  /**
   * Static builder for callers that already hold both dependencies.
   */
  public static SearchViewModel newInstance(Application application, UserRepository repository) {
    return new SearchViewModel(application, repository);
  }
}
