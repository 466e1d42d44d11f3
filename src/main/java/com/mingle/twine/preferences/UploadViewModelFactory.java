/*
 * Builds UploadViewModel objects for Dagger. Each get() call takes an Application and a
 * UserRepository from the providers and constructs a new view model from them.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadViewModelFactory implements Factory<UploadViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserRepository> repositoryProvider;

  public UploadViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UploadViewModel get() {
    // Both providers are asked for their values on every call, so the dependencies are looked up
    // only when a view model is requested.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static UploadViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserRepository> repositoryProvider) {
    return new UploadViewModelFactory(applicationProvider, repositoryProvider);
  }

  /**
   * Static builder for callers that already hold both dependencies.
   */
  public static UploadViewModel newInstance(Application application, UserRepository repository) {
    return new UploadViewModel(application, repository);
  }
}
