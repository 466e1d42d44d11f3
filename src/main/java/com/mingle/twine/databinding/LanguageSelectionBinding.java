/*
 * Binds the language-selection screen and exposes the save view and the list view for the
 * languages. The save view is typed as a plain View, so any view class under that id fits. No
 * variables or observables exist, so each binding override is a no-op and callers work with the
 * views directly.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of layout/activity_language_selection (data class ".LanguageSelectionBinding"), written
 * as the data-binding generator would make it.
 */
public class LanguageSelectionBinding extends ViewDataBinding {
    @NonNull
    public final View btnSave;
    @NonNull
    public final ListView listLanguages;

    public LanguageSelectionBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnSave = root.findViewById(R.id.btnSave);
        listLanguages = root.findViewById(R.id.listLanguages);
        setRootTag(root);
    }

    @NonNull
    public static LanguageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and attachToRoot false, so no parent layout params apply and
        // the caller must attach the root, for example as the activity's content.
        return inflateInternal(inflater, R.layout.activity_language_selection, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LanguageSelectionBinding bind(@NonNull View view) {
        // Uses the default binding component, whereas the dialog bindings pass null.
        return (LanguageSelectionBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_language_selection);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
