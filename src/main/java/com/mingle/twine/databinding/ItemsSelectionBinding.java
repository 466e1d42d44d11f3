/*
 * Binds the items-selection screen: a selection toolbar held as its own nested binding, plus a
 * frame that receives the content. Execute, invalidate and pending checks are all forwarded to the
 * toolbar binding. Because it is inflated without a parent, the caller must attach the root
 * itself.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of layout/activity_items_selection (data class ".ItemsSelectionBinding"), written as the
 * data-binding generator would make it; layoutToolbar is the included tw_selection_toolbar.
 */
public class ItemsSelectionBinding extends ViewDataBinding {
    @NonNull
    public final TwSelectionToolbarBinding layoutToolbar;
    @NonNull
    public final FrameLayout layoutContent;

    public ItemsSelectionBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The included view with id layoutToolbar becomes the nested binding's root. If that view
        // is missing, construction fails once the nested constructor searches a null root.
        layoutToolbar = new TwSelectionToolbarBinding(bindingComponent, root.findViewById(R.id.layoutToolbar));
        // Makes the toolbar binding send its rebind requests to this binding, so they are
        // scheduled and run from here.
        setContainedBinding(layoutToolbar);
        layoutContent = root.findViewById(R.id.layoutContent);
        setRootTag(root);
    }

    @NonNull
    public static ItemsSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateInternal(inflater, R.layout.activity_items_selection, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemsSelectionBinding bind(@NonNull View view) {
        return (ItemsSelectionBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_items_selection);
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
        // Runs the toolbar's pending bindings as part of this binding's execution.
        executeBindingsOn(layoutToolbar);
    }

    @Override
    public void invalidateAll() {
        // Forwards the invalidation, since the toolbar holds all of this binding's binding work.
        layoutToolbar.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        return layoutToolbar.hasPendingBindings();
    }
}
