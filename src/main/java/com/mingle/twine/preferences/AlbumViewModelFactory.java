/*
 * Builds AlbumViewModel objects for Dagger. Each get() call takes an Application, a FacebookHelper
 * and a ThinDownloadManager from the three providers and passes them to the constructor. Because
 * that constructor may start the first album fetch, each get() can trigger a network request.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.utils.facebook.FacebookHelper;
import com.thin.downloadmanager.ThinDownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlbumViewModelFactory implements Factory<AlbumViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<FacebookHelper> facebookHelperProvider;

  private final Provider<ThinDownloadManager> downloadManagerProvider;

  public AlbumViewModelFactory(Provider<Application> applicationProvider,
      Provider<FacebookHelper> facebookHelperProvider, Provider<ThinDownloadManager> downloadManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.facebookHelperProvider = facebookHelperProvider;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public AlbumViewModel get() {
    // The three providers are asked for their values in argument order on every call, and a new
    // view model is made each time.
    return newInstance(applicationProvider.get(), facebookHelperProvider.get(), downloadManagerProvider.get());
  }

  public static AlbumViewModelFactory create(Provider<Application> applicationProvider,
      Provider<FacebookHelper> facebookHelperProvider, Provider<ThinDownloadManager> downloadManagerProvider) {
    return new AlbumViewModelFactory(applicationProvider, facebookHelperProvider, downloadManagerProvider);
  }

  /**
   * Static builder for callers that already hold all three dependencies; it bypasses the
   * providers.
   */
  public static AlbumViewModel newInstance(Application application,
      FacebookHelper facebookHelper, ThinDownloadManager downloadManager) {
    return new AlbumViewModel(application, facebookHelper, downloadManager);
  }
}
