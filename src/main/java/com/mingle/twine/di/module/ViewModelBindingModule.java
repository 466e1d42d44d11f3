/*
 * Builds the table that ViewModelFactory uses to create view models, keying each view model class
 * to a Provider that calls a hand-kept factory's get. The map method receives Providers for the
 * app-wide dependencies and hands them to those factories. The factory method then wraps the map
 * in a ViewModelFactory scoped to one ActivityComponent. The map itself is unscoped, so Dagger
 * builds it again wherever it is injected.
 */
package com.mingle.twine.di.module;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.di.scope.ActivityScope;
import com.mingle.twine.preferences.AccountViewModel;
import com.mingle.twine.preferences.AccountViewModelFactory;
import com.mingle.twine.preferences.AlbumViewModel;
import com.mingle.twine.preferences.AlbumViewModelFactory;
import com.mingle.twine.preferences.ChatViewModel;
import com.mingle.twine.preferences.ChatViewModelFactory;
import com.mingle.twine.preferences.HomeViewModel;
import com.mingle.twine.preferences.HomeViewModelFactory;
import com.mingle.twine.preferences.LoginViewModel;
import com.mingle.twine.preferences.LoginViewModelFactory;
import com.mingle.twine.preferences.MatchViewModelFactory;
import com.mingle.twine.preferences.NotificationViewModel;
import com.mingle.twine.preferences.NotificationViewModelFactory;
import com.mingle.twine.preferences.PhotoViewModel;
import com.mingle.twine.preferences.PhotoViewModelFactory;
import com.mingle.twine.preferences.PreferencesViewModel;
import com.mingle.twine.preferences.ProfileEditViewModel;
import com.mingle.twine.preferences.ProfileEditViewModelFactory;
import com.mingle.twine.preferences.ProfileViewModel;
import com.mingle.twine.preferences.ProfileViewModelFactory;
import com.mingle.twine.preferences.SearchViewModel;
import com.mingle.twine.preferences.SearchViewModelFactory;
import com.mingle.twine.preferences.SettingsViewModel;
import com.mingle.twine.preferences.SettingsViewModelFactory;
import com.mingle.twine.preferences.UploadViewModel;
import com.mingle.twine.preferences.UploadViewModelFactory;
import com.mingle.twine.repository.UserRepository;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.viewmodel.ViewModelFactory;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;

/**
 * Binds each view model class to the hand-kept factory that builds it, and the ViewModelFactory
 * over that map.
 */
@Module
public final class ViewModelBindingModule {
    /**
     * Every provides method is static, so Dagger never needs an instance, and the private
     * constructor blocks anyone from creating one.
     */
    private ViewModelBindingModule() {
    }

    /**
     * Takes Providers rather than instances, so Dagger builds none of these dependencies just to
     * fill the map; a factory gets one only when it calls get. Because the download manager is
     * unscoped, each get on that Provider yields a new ThinDownloadManager.
     */
    @Provides
    static Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders(
            Provider<Application> application, Provider<UserRepository> userRepository,
            Provider<FacebookHelper> facebookHelper, Provider<ThinDownloadManager> downloadManager) {
        // LinkedHashMap keeps the insertion order below whenever the map is iterated; lookups by
        // class are unaffected.
        Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = new LinkedHashMap<>();
        // Each entry adapts a factory to Provider<ViewModel> through a get method reference, so
        // each Provider.get delegates to that factory's get.
        providers.put(AccountViewModel.class, AccountViewModelFactory.create(application, userRepository)::get);
        // Album is the only entry given the download manager, and it also receives the Facebook
        // helper.
        providers.put(AlbumViewModel.class, AlbumViewModelFactory.create(application, facebookHelper, downloadManager)::get);
        providers.put(ChatViewModel.class, ChatViewModelFactory.create(application, userRepository)::get);
        providers.put(HomeViewModel.class, HomeViewModelFactory.create(application)::get);
        providers.put(LoginViewModel.class, LoginViewModelFactory.create(application)::get);
        // PreferencesViewModel is keyed to MatchViewModelFactory, so a request for
        // PreferencesViewModel is served by that factory; no MatchViewModel key exists.
        providers.put(PreferencesViewModel.class, MatchViewModelFactory.create(application, userRepository)::get);
        providers.put(NotificationViewModel.class, NotificationViewModelFactory.create(application)::get);
        providers.put(PhotoViewModel.class, PhotoViewModelFactory.create(application, facebookHelper)::get);
        providers.put(ProfileEditViewModel.class, ProfileEditViewModelFactory.create(application, userRepository)::get);
        providers.put(ProfileViewModel.class, ProfileViewModelFactory.create(application, userRepository)::get);
        providers.put(SearchViewModel.class, SearchViewModelFactory.create(application, userRepository)::get);
        providers.put(SettingsViewModel.class, SettingsViewModelFactory.create(application)::get);
        providers.put(UploadViewModel.class, UploadViewModelFactory.create(application, userRepository)::get);
        // The map holds thirteen distinct keys; putting a class twice would silently replace the
        // earlier provider.
        return providers;
    }

    /**
     * ActivityScope makes one ViewModelFactory per ActivityComponent, reused by every
     * ActivityInjector made from it through plus.
     */
    @Provides
    @ActivityScope
    static ViewModelProvider.Factory viewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders) {
        return new ViewModelFactory(viewModelProviders);
    }
}
