/*
 * Assigns an activity's package-private view model factory so code outside the class can supply it
 * before setupScreen requests the view model.
 */
package com.mingle.twine.base;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.viewmodel.BaseViewModel;

public final class ViewModelFactoryBinder {

	public static <V extends ViewDataBinding, M extends BaseViewModel> void setViewModelFactory(
			ViewModelActivity<V, M> activity,
			ViewModelProvider.Factory viewModelFactory
	) {
		activity.viewModelFactory = viewModelFactory;
	}
}
