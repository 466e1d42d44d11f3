package com.mingle.twine.di.component;

import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.di.module.ActivityModule;

import dagger.Subcomponent;

/**
 * The graph of one activity instance, handed to ViewModelActivity.injectComponent.
 */
@Subcomponent(modules = ActivityModule.class)
public interface ActivityInjector {
    /**
     * Unscoped here. The factory's scope belongs to the parent ActivityComponent.
     */
    ViewModelProvider.Factory viewModelFactory();
}
