/*
 * Dagger factory whose product is a PreferencesViewModel, not a type named after the class. Each
 * get() call takes an Application and a UserRepository from the two providers and constructs a new
 * PreferencesViewModel.
 */
package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * It is declared as Factory<PreferencesViewModel>, so any binding that uses this class gets that
 * view model type.
 */
public final class MatchViewModelFactory implements Factory<PreferencesViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<UserRepository> repositoryProvider;

    public MatchViewModelFactory(Provider<Application> applicationProvider,
                                 Provider<UserRepository> repositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public PreferencesViewModel get() {
        // Both providers are asked for their values on every call, so the dependencies are looked
        // up only when a view model is requested.
        return newInstance(applicationProvider.get(), repositoryProvider.get());
    }

    public static MatchViewModelFactory create(Provider<Application> applicationProvider,
                                               Provider<UserRepository> repositoryProvider) {
        return new MatchViewModelFactory(applicationProvider, repositoryProvider);
    }

    /**
     * Static builder for callers that already hold both dependencies.
     */
    public static PreferencesViewModel newInstance(Application application,
                                                   UserRepository repository) {
        return new PreferencesViewModel(application, repository);
    }
}
