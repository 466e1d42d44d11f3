/*
 * Sets up each screen's injection component, data binding and view model in setupScreen, then
 * shows or hides loading as the view model's loading flag changes. Components live in a static
 * cache keyed by an activity id, and the id is saved in the instance state, so a recreated
 * instance finds the same component. The cache entry is dropped only when the activity is
 * destroyed for good. Subclasses give the layout and do the injection, and viewModelFactory must
 * be non-null before the view model is requested.
 */
package com.mingle.twine.base;

import android.os.Bundle;

import androidx.collection.LongSparseArray;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.di.component.ActivityComponent;
import com.mingle.twine.di.component.ActivityInjector;
import com.mingle.twine.di.component.DaggerActivityComponent;
import com.mingle.twine.di.module.ActivityModule;
import com.mingle.twine.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ViewModelActivity<V extends ViewDataBinding, M extends BaseViewModel> extends BaseActivity {

	private static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
	/**
	 * Static, so ids are unique across all instances in the process; the first new activity gets
	 * 0, the next 1.
	 */
	private static final AtomicLong nextActivityId = new AtomicLong(0);
	// Components are kept per activity id so they survive configuration changes
	private static final LongSparseArray<ActivityComponent> componentCache = new LongSparseArray<>();

	/**
	 * Package-private so ViewModelFactoryBinder, in the same package, can assign it from outside
	 * the class.
	 */
	ViewModelProvider.Factory viewModelFactory;
	protected V binding;
	protected M viewModel;
	private long activityId;

	@Override
	protected void setupScreen(Bundle savedInstanceState) {
		// Must come first, because the view model lookup below needs the factory that the
		// injection step supplies.
		initComponent(savedInstanceState);

		binding = inflateBinding(getLayoutResId());
		// The provider is scoped to this activity, so after a configuration change it returns the
		// existing view model instead of building a new one.
		viewModel = new ViewModelProvider(this, viewModelFactory).get(getViewModelClass());
		// With the activity as lifecycle owner, LiveData stops delivering when the activity is
		// destroyed, so no manual removal is needed.
		viewModel.getLoadingState().observe(this, this::onLoadingChanged);
	}

	private void initComponent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			activityId = savedInstanceState.getLong(KEY_ACTIVITY_ID);
		} else {
			activityId = nextActivityId.getAndIncrement();
		}

		ActivityComponent component = componentCache.get(activityId);
		// A restored id can miss here, for example when the static cache is empty in a new
		// process; a fresh component is then built and cached.
		if (component == null) {
			DaggerActivityComponent.Builder builder = DaggerActivityComponent.builder();
			builder.appComponent(TwineApplication.getInstance().getAppComponent());
			component = builder.build();
			componentCache.put(activityId, component);
		}
		// Made on every call, even for a cached component, because the module carries this
		// particular activity instance.
		ActivityInjector activityInjector = component.plus(new ActivityModule(this));
		injectComponent(activityInjector);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the recreated instance read the same id in initComponent and reuse the cached
		// component.
		outState.putLong(KEY_ACTIVITY_ID, activityId);
	}

	@Override
	protected void onDestroy() {
		// During a configuration change the entry stays for the next instance; otherwise it is
		// removed so the cache does not keep growing.
		if (!isChangingConfigurations()) {
			componentCache.remove(activityId);
		}
		super.onDestroy();
	}

	protected V inflateBinding(int layoutResId) {
		return DataBindingUtil.setContentView(this, layoutResId);
	}

	// Resolves M from the generic superclass of the concrete activity
	private Class<M> getViewModelClass() {
		if (getClass().getGenericSuperclass() != null) {
			// Index 1 is the second type argument, M. This works only when the concrete class
			// extends this class directly with concrete types, e.g. extends
			// ViewModelActivity<SomeBinding, SomeViewModel> yields SomeViewModel.
			return ((Class<M>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1]);
		}
		return null;
	}

	private void onLoadingChanged(Boolean isLoading) {
		// A null value counts as not loading.
		if (isLoading != null && isLoading) {
			showLoading(false);
		} else {
			hideLoading();
		}
	}

	protected abstract void injectComponent(ActivityInjector activityInjector);

	protected abstract int getLayoutResId();
}
