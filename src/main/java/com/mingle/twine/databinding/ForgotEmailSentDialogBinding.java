/*
 * Wraps the email-sent dialog layout and exposes its single OK button, which is looked up once
 * when the binding is built. With no variables or observed fields, setVariable refuses every id
 * and executeBindings has nothing to run, so the caller sets listeners on btnOk directly.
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
 * Binding of R.layout.forgot_email_sent_dialog, as the data-binding generator would make it.
 */
public class ForgotEmailSentDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button btnOk;

    public ForgotEmailSentDialogBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnOk = root.findViewById(R.id.btnOk);
        setRootTag(root);
    }

    @NonNull
    public static ForgotEmailSentDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through DataBindingUtil so that the library builds the binding. With
        // attachToRoot false, root is used only for layout params and the view is not added to it.
        return DataBindingUtil.inflate(inflater, R.layout.forgot_email_sent_dialog, root, attachToRoot);
    }

    @NonNull
    public static ForgotEmailSentDialogBinding bind(@NonNull View view) {
        return (ForgotEmailSentDialogBinding) bind(null, view, R.layout.forgot_email_sent_dialog);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, which tells the caller that this layout has no variable with
        // that id.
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
