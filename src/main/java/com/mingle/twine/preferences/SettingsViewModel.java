package com.mingle.twine.preferences;

import android.app.Application;

import com.mingle.twine.viewmodel.BaseViewModel;

/**
 * Model of a screen that is not part of this project; only the constructor its factory calls.
 */
public class SettingsViewModel extends BaseViewModel {

    /**
     * This class adds no fields or behaviour to BaseViewModel.
     */
    public SettingsViewModel(Application application) {
        super(application);
    }
}
