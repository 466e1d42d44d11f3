/*
 * Builds PhotoViewModel objects for Dagger. Each get() call takes an Application and a
 * FacebookHelper from the two providers and constructs a new view model. No photos load until the
 * caller asks that view model for its photo stream.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.utils.facebook.FacebookHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoViewModelFactory implements Factory<PhotoViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<FacebookHelper> facebookHelperProvider;

  public PhotoViewModelFactory(Provider<Application> applicationProvider,
      Provider<FacebookHelper> facebookHelperProvider) {
    this.applicationProvider = applicationProvider;
    this.facebookHelperProvider = facebookHelperProvider;
  }

  @Override
  public PhotoViewModel get() {
    // Both providers are asked for their values on every call, in constructor argument order.
    return newInstance(applicationProvider.get(), facebookHelperProvider.get());
  }

  public static PhotoViewModelFactory create(Provider<Application> applicationProvider,
      Provider<FacebookHelper> facebookHelperProvider) {
    return new PhotoViewModelFactory(applicationProvider, facebookHelperProvider);
  }

  /**
   * Static builder for callers that already hold both dependencies.
   */
  public static PhotoViewModel newInstance(Application application,
      FacebookHelper facebookHelper) {
    return new PhotoViewModel(application, facebookHelper);
  }
}
