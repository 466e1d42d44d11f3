/*
 * Builds view models from a map of classes to providers. It looks for the exact class first, then
 * the first bound class that is a subtype of the requested one, and then calls that provider.
 */
package com.mingle.twine.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.di.module.ViewModelBindingModule;

import java.util.Locale;
import java.util.Map;

import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {

	private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

	public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
		this.creators = creators;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		Provider<ViewModel> creator = creators.get(modelClass);
		if (creator == null) {
			// Fall back to the first bound class that is a subtype of the requested one
			for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
				// Map iteration order decides the winner when several subtypes are bound; e.g.
				// asking for BaseViewModel returns whichever bound subclass comes first.
				if (modelClass.isAssignableFrom(entry.getKey())) {
					creator = entry.getValue();
					break;
				}
			}
		}
		if (creator == null) {
			// When nothing matches, it throws instead of returning null.
			throw new IllegalArgumentException(String.format(Locale.US, "unknown model %s, please binds it into %s", modelClass, ViewModelBindingModule.class));
		}
		try {
			// Any exception from the provider is wrapped in a RuntimeException.
			return (T) creator.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
