/*
 * Exposes the thirteen views of R.layout.dialog_lucky_spin, including the SpinView under imgSpin,
 * found by id once in the constructor. The declared field types, not the names, decide each cast:
 * btnHelp is a LinearLayout, layoutPointDescription a TextView and viewTouch a plain View.
 * Instances come from inflate or bind, and the overrides report no data to bind.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.views.customviews.SpinView;

/**
 * Binding of R.layout.dialog_lucky_spin, as the data-binding generator would make it.
 */
public class DialogLuckySpinBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imgClose;

    @NonNull
    public final Button btnSpin;

    @NonNull
    public final LinearLayout layoutPoint;

    @NonNull
    public final LinearLayout btnHelp;

    @NonNull
    public final TextView tvPoint;

    @NonNull
    public final ImageView imgAnchor;

    @NonNull
    public final ImageView imgShowUntilTomorrowApply;

    @NonNull
    public final TextView tvShowUntilTomorrowApply;

    /**
     * The view under R.id.imgSpin must be a SpinView or a subclass of it, or the constructor
     * throws ClassCastException.
     */
    @NonNull
    public final SpinView imgSpin;

    /**
     * Declared as a plain View, so any view class under this id passes the cast.
     */
    @NonNull
    public final View viewTouch;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView tvNextSpin;

    /**
     * Declared a TextView despite its name, so the layout must hold a TextView under this id.
     */
    @NonNull
    public final TextView layoutPointDescription;

    public DialogLuckySpinBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero observed fields; onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        imgClose = root.findViewById(R.id.imgClose);
        btnSpin = root.findViewById(R.id.btnSpin);
        layoutPoint = root.findViewById(R.id.layoutPoint);
        btnHelp = root.findViewById(R.id.btnHelp);
        tvPoint = root.findViewById(R.id.tvPoint);
        imgAnchor = root.findViewById(R.id.imgAnchor);
        imgShowUntilTomorrowApply = root.findViewById(R.id.imgShowUntilTomorrowApply);
        tvShowUntilTomorrowApply = root.findViewById(R.id.tvShowUntilTomorrowApply);
        imgSpin = root.findViewById(R.id.imgSpin);
        viewTouch = root.findViewById(R.id.viewTouch);
        progress = root.findViewById(R.id.progress);
        tvNextSpin = root.findViewById(R.id.tvNextSpin);
        layoutPointDescription = root.findViewById(R.id.layoutPointDescription);
        // Tags the root so later lookups on the same view can find this binding.
        setRootTag(root);
    }

    @NonNull
    public static DialogLuckySpinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated view is added to root or only takes its layout
        // parameters.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_lucky_spin, root, attachToRoot);
    }

    @NonNull
    public static DialogLuckySpinBinding bind(@NonNull View view) {
        // The cast holds only if the binding made for this layout is this class.
        return (DialogLuckySpinBinding) bind(null, view, R.layout.dialog_lucky_spin);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every variable id.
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
        // No bindings are ever pending, matching the empty executeBindings.
        return false;
    }
}
