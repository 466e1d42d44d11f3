/*
 * Base view model that exposes a loading flag as read-only LiveData, which ViewModelActivity
 * observes to show or hide loading. Subclasses can set the flag through the protected field, and
 * the application is returned as the app's own application class.
 */
package com.mingle.twine.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.utils.SingleLiveEvent;

public class BaseViewModel extends AndroidViewModel {
	protected MutableLiveData<Boolean> loadingState = new SingleLiveEvent<>();

	public BaseViewModel(Application application) {
		super(application);
	}

	public TwineApplication getTwineApplication() {
		return (TwineApplication) super.getApplication();
	}

	public LiveData<Boolean> getLoadingState() {
		return loadingState;
	}
}
