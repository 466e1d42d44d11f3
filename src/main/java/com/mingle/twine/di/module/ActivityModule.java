/*
 * Hands the Activity given at construction to the per-activity graph, for anything there that
 * needs an Activity.
 */
package com.mingle.twine.di.module;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Activity activity() {
        return activity;
    }
}
