/*
 * Wraps the set-password confirmation layout with its confirm and cancel buttons, both found once
 * by id in the constructor. The layout carries no variables, so its binding overrides do nothing
 * and the caller attaches click handling to the two buttons itself.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.layout_set_password_confirm, as the data-binding generator would make it.
 */
public class LayoutSetPasswordConfirmBinding extends ViewDataBinding {
    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final Button btnCancel;

    public LayoutSetPasswordConfirmBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero observable fields, so the base class allocates no field listeners and onFieldChange
        // is never reached.
        super(bindingComponent, root, 0);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        btnCancel = root.findViewById(R.id.btnCancel);
        setRootTag(root);
    }

    @NonNull
    public static LayoutSetPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When root is null, attachToRoot has no effect and the view comes back detached.
        return DataBindingUtil.inflate(inflater, R.layout.layout_set_password_confirm, root, attachToRoot);
    }

    @NonNull
    public static LayoutSetPasswordConfirmBinding bind(@NonNull View view) {
        // The view must be this layout's root, because the cast assumes the library maps this
        // layout id to this class.
        return (LayoutSetPasswordConfirmBinding) bind(null, view, R.layout.layout_set_password_confirm);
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
