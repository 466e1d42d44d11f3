/*
 * Looks up the four views of R.layout.dialog_flag_option by id once, in the constructor, and
 * exposes them as fields. inflate and bind are the ways to get an instance. The overrides report
 * no variables, no observed fields and no pending work, because this binding carries no data.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.dialog_flag_option, as the data-binding generator would make it.
 */
public class DialogFlagOptionBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvErrorNotSelected;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final RadioGroup groupOption;

    public DialogFlagOptionBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero observed fields, so onFieldChange never has a field to react to.
        super(bindingComponent, root, 0);
        // Each findViewById result is cast to its field's type. A view of another class under the
        // id throws ClassCastException here, and a missing id leaves the field null despite
        // @NonNull.
        tvErrorNotSelected = root.findViewById(R.id.tvErrorNotSelected);
        btnSubmit = root.findViewById(R.id.btnSubmit);
        btnCancel = root.findViewById(R.id.btnCancel);
        groupOption = root.findViewById(R.id.groupOption);
        // Tags the root with this binding so later lookups on the same view can find it.
        setRootTag(root);
    }

    @NonNull
    public static DialogFlagOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_flag_option, root, attachToRoot);
    }

    @NonNull
    public static DialogFlagOptionBinding bind(@NonNull View view) {
        // The cast holds only when the binding made for this layout is this class.
        return (DialogFlagOptionBinding) bind(null, view, R.layout.dialog_flag_option);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id because no variable is read anywhere here.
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
