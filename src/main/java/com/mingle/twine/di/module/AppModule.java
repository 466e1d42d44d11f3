/*
 * Supplies the app-wide objects: the Application, plus one UserRepository and one FacebookHelper
 * per AppComponent. Each is marked Singleton, so it is built once and shared.
 */
package com.mingle.twine.di.module;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.thin.downloadmanager.ThinDownloadManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application application() {
        return application;
    }

    @Provides
    @Singleton
    UserRepository userRepository() {
        return new UserRepository();
    }

    @Provides
    @Singleton
    FacebookHelper facebookHelper() {
        // Receives the Application held by this module, so the shared helper lasts as long as the
        // app graph.
        return new FacebookHelper(application);
    }

    // A new one for each model that downloads, so clearing that model cancels only its downloads
    @Provides
    ThinDownloadManager downloadManager() {
        return new ThinDownloadManager();
    }
}
