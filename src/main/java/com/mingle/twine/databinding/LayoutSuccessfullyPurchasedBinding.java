/*
 * Wraps the purchase-success layout: a close button, five views named by position (top left, top
 * right, middle, bottom left, bottom right) and a frame for confetti. Each view is looked up once
 * by id when the binding is built. Callers animate or fill these views directly, because the
 * layout declares no variables and every binding override here is empty or returns false.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.layout_successfully_purchased, as the data-binding generator would make it.
 */
public class LayoutSuccessfullyPurchasedBinding extends ViewDataBinding {
    @NonNull
    public final Button btnClose;

    /**
     * The five position views are typed as plain View, so any view class in the layout fits them.
     * Callers that need a subtype must cast.
     */
    @NonNull
    public final View viewTopLeft;

    @NonNull
    public final View viewTopRight;

    @NonNull
    public final View viewMiddle;

    @NonNull
    public final View viewBottomLeft;

    @NonNull
    public final View viewBottomRight;

    @NonNull
    public final FrameLayout layoutConfetti;

    public LayoutSuccessfullyPurchasedBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnClose = root.findViewById(R.id.btnClose);
        viewTopLeft = root.findViewById(R.id.viewTopLeft);
        viewTopRight = root.findViewById(R.id.viewTopRight);
        viewMiddle = root.findViewById(R.id.viewMiddle);
        viewBottomLeft = root.findViewById(R.id.viewBottomLeft);
        viewBottomRight = root.findViewById(R.id.viewBottomRight);
        layoutConfetti = root.findViewById(R.id.layoutConfetti);
        // Runs after every field is set, tagging the root so that a later lookup of this view's
        // binding yields this instance.
        setRootTag(root);
    }

    @NonNull
    public static LayoutSuccessfullyPurchasedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated view is added to root or only sized by root's
        // layout params.
        return DataBindingUtil.inflate(inflater, R.layout.layout_successfully_purchased, root, attachToRoot);
    }

    @NonNull
    public static LayoutSuccessfullyPurchasedBinding bind(@NonNull View view) {
        return (LayoutSuccessfullyPurchasedBinding) bind(null, view, R.layout.layout_successfully_purchased);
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
        // Nothing is ever pending, because this layout has no expressions to evaluate.
        return false;
    }
}
