/*
 * Builds a view model the way the app's dependency graph would for a screen. It takes the
 * application's component, extends it with an activity module around a bare Robolectric activity,
 * and asks the resulting view model factory for the class. Every call builds a new activity and a
 * new component.
 */
package com.mingle.twine.di;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.di.component.DaggerActivityComponent;
import com.mingle.twine.di.module.ActivityModule;

import org.robolectric.Robolectric;

/** Test support: a view model as the app's graph builds it for an activity. */
public final class TestGraph {

    public static <T extends ViewModel> T viewModel(Class<T> modelClass) {
        return DaggerActivityComponent.builder()
                .appComponent(TwineApplication.getInstance().getAppComponent())
                .build()
                .plus(new ActivityModule(Robolectric.buildActivity(Activity.class).get()))
                .viewModelFactory()
                .create(modelClass);
    }
}
