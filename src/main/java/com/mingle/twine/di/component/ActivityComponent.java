package com.mingle.twine.di.component;

import com.mingle.twine.di.module.ActivityModule;
import com.mingle.twine.di.module.ViewModelBindingModule;
import com.mingle.twine.di.scope.ActivityScope;

import dagger.Component;

/**
 * The graph of one activity id; it holds the view-model factory.
 */
@ActivityScope
@Component(dependencies = AppComponent.class, modules = ViewModelBindingModule.class)
public interface ActivityComponent {
    /**
     * Subcomponents share this graph, so every injector made here gets the same ActivityScope
     * view-model factory.
     */
    ActivityInjector plus(ActivityModule activityModule);
}
