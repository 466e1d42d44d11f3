/*
 * Checks with Robolectric how a screen gets its model. The first test builds a minimal
 * ViewModelActivity that hands the injector's factory to ViewModelFactoryBinder and toggles
 * loadingState to show and hide a dialog. It then recreates the screen and expects the same
 * factory and model back, while a second screen gets its own factory. The second test drives
 * ViewModelFactory directly with a single bound provider.
 */
package com.mingle.twine.viewmodel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.base.ViewModelActivity;
import com.mingle.twine.base.ViewModelFactoryBinder;
import com.mingle.twine.di.component.ActivityInjector;
import com.mingle.twine.preferences.HomeViewModel;
import com.mingle.twine.preferences.PreferencesViewModel;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewModelActivityTest {

    /** The smallest screen on the graph: the factory set through ViewModelFactoryBinder, a plain binding. */
    public static class ExampleActivity extends ViewModelActivity<ExampleBinding, HomeViewModel> {
        /**
         * Kept so the test can compare, by identity, the factory each screen instance was given.
         */
        ViewModelProvider.Factory injectedFactory;

        @Override
        protected void injectComponent(ActivityInjector activityInjector) {
            // The factory registered here is the one the test expects the model to come from, and
            // whose identity it checks after recreation.
            injectedFactory = activityInjector.viewModelFactory();
            ViewModelFactoryBinder.setViewModelFactory(this, injectedFactory);
        }

        @Override
        protected int getLayoutResId() {
            // No layout resource is used: inflateBinding ignores the id and builds its view in
            // code.
            return 0;
        }

        @Override
        protected ExampleBinding inflateBinding(int layoutResId) {
            // An empty FrameLayout is enough as root, and setContentView puts it on screen so the
            // activity has content once set up.
            ExampleBinding binding = new ExampleBinding(new FrameLayout(this));
            setContentView(binding.getRoot());
            return binding;
        }

        /**
         * Exposes the inherited viewModel to the test methods.
         */
        HomeViewModel model() {
            return viewModel;
        }
    }

    public static class ExampleBinding extends ViewDataBinding {
        ExampleBinding(View root) {
            // No binding component and zero observed fields, so onFieldChange has nothing to watch
            // and the overrides below do nothing.
            super(null, root, 0);
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        @Override
        public boolean setVariable(int variableId, Object value) {
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public void invalidateAll() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }
    }

    @Test
    public void screenGetsItsModelFromTheGraphAndKeepsItsComponentAcrossRecreation() {
        // Built apart from the screen under test, so its factory can show that factories belong to
        // each screen rather than being shared.
        ExampleActivity other = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // setup() takes the screen through create, start and resume, so injection and the model
        // are in place before the checks.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity first = controller.get();
        HomeViewModel model = first.model();
        assertNotNull(model);

        first.model().loadingState.setValue(true);
        // Idling the main looper runs any work posted in response to the change before the dialog
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With loadingState true the latest dialog must be showing, and setting it false must hide
        // that same dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        first.model().loadingState.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // recreate() destroys the instance and builds a new one, as a configuration change does.
        ExampleActivity recreated = controller.recreate().get();
        assertNotSame(first, recreated);
        // Same factory and same model: the component and the model outlive the instance, while
        // other, a separate screen, got its own factory.
        assertSame(first.injectedFactory, recreated.injectedFactory);
        assertSame(model, recreated.model());
        assertNotSame(first.injectedFactory, other.injectedFactory);
    }

    @Test
    public void factoryFallsBackToABoundSubtypeAndNamesTheModuleForAnUnknownModel() {
        // Built directly so the provider hands back this exact instance and identity can be
        // checked.
        HomeViewModel home = new HomeViewModel(RuntimeEnvironment.getApplication());
        Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = Collections.singletonMap(HomeViewModel.class, () -> home);
        ViewModelFactory factory = new ViewModelFactory(providers);

        // BaseViewModel has no entry of its own, so the test expects the factory to fall back to a
        // bound key assignable to it (here HomeViewModel) and return home.
        assertSame(home, factory.create(BaseViewModel.class));
        try {
            // PreferencesViewModel is neither bound nor a supertype of a bound key, so create must
            // throw.
            factory.create(PreferencesViewModel.class);
            fail("an unbound model has no factory");
        } catch (IllegalArgumentException e) {
            // The message must name ViewModelBindingModule, pointing at where the missing binding
            // belongs.
            assertTrue(e.getMessage().contains("ViewModelBindingModule"));
        }
    }
}
