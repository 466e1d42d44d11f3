/*
 * Wraps R.layout.dialog_how_to_take_screenshot, whose only exposed view is the close button. The
 * button is found by id in the constructor. With no variables or observed fields, the remaining
 * overrides are fixed answers that do nothing.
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
 * Binding of R.layout.dialog_how_to_take_screenshot, as the data-binding generator would make it.
 */
public class DialogHowToTakeScreenshotBinding extends ViewDataBinding {
    @NonNull
    public final Button btnClose;

    public DialogHowToTakeScreenshotBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Throws ClassCastException if the view under this id is not a Button; a missing id leaves
        // the field null.
        btnClose = root.findViewById(R.id.btnClose);
        setRootTag(root);
    }

    @NonNull
    public static DialogHowToTakeScreenshotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Any parent given to root supplies the layout parameters, whether or not the layout is
        // attached.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_how_to_take_screenshot, root, attachToRoot);
    }

    @NonNull
    public static DialogHowToTakeScreenshotBinding bind(@NonNull View view) {
        return (DialogHowToTakeScreenshotBinding) bind(null, view, R.layout.dialog_how_to_take_screenshot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id; this binding has nothing to set.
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
        // There is never work pending, so executing pending bindings has no effect.
        return false;
    }
}
