/*
 * Wraps the blurred-video layout and its report button. Besides standalone inflation,
 * LayoutVideosFragmentBinding builds it directly over an included subtree, and in that case the
 * button is searched for only under that subtree's root.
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
 * Binding of R.layout.layout_video_blurry, as the data-binding generator would make it.
 */
public class LayoutVideoBlurryBinding extends ViewDataBinding {
    @NonNull
    public final Button buttonReport;

    public LayoutVideoBlurryBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Searches only the given root's subtree, so a report button elsewhere in a larger screen
        // is not found.
        buttonReport = root.findViewById(R.id.buttonReport);
        setRootTag(root);
    }

    @NonNull
    public static LayoutVideoBlurryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The attachToRoot flag decides whether the inflated view is added to root or only takes
        // root's layout params.
        return DataBindingUtil.inflate(inflater, R.layout.layout_video_blurry, root, attachToRoot);
    }

    @NonNull
    public static LayoutVideoBlurryBinding bind(@NonNull View view) {
        return (LayoutVideoBlurryBinding) bind(null, view, R.layout.layout_video_blurry);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused with false.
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
