package com.mingle.twine.di.component;

import android.app.Application;

import com.mingle.twine.di.module.AppModule;
import com.mingle.twine.repository.UserRepository;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.thin.downloadmanager.ThinDownloadManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app-wide graph, held by TwineApplication; activity components depend on what it provides.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    /**
     * Only these provision methods reach ActivityComponent, so any new view-model dependency must
     * be exposed here too.
     */
    Application application();

    UserRepository userRepository();

    FacebookHelper facebookHelper();

    ThinDownloadManager downloadManager();
}
