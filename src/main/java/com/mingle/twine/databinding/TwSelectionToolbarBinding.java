/*
 * Wraps the selection toolbar layout, whose root is itself the Toolbar, together with its title
 * text view. ItemsSelectionBinding builds it over an included copy and forwards its binding calls
 * here. All of those calls are no-ops, because the layout has no variables.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of layout/tw_selection_toolbar (a toolbar with its own title view), written as the
 * data-binding generator would make it.
 */
public class TwSelectionToolbarBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTitle;

    public TwSelectionToolbarBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The toolbar is the layout's root; an <include> may give it another id.
        toolbar = (Toolbar) root;
        // The title is searched under the toolbar, so it must be a descendant of that toolbar.
        tvTitle = root.findViewById(R.id.tvTitle);
        setRootTag(root);
    }

    @NonNull
    public static TwSelectionToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached with no parent, so the caller must add the toolbar to a hierarchy.
        return inflateInternal(inflater, R.layout.tw_selection_toolbar, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TwSelectionToolbarBinding bind(@NonNull View view) {
        return (TwSelectionToolbarBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.tw_selection_toolbar);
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
