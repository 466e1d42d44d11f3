/*
 * Wraps the purchase-item dialog view: an icon, a price text, a coins text and a label text, each
 * looked up once by id. Nothing is bound from data here. Callers set the icon and texts directly,
 * because the layout declares no variables and each binding override does nothing.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.view_purchase_item_dialog, as the data-binding generator would make it.
 */
public class ViewPurchaseItemDialogBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvCoins;

    @NonNull
    public final TextView tvLabel;

    public ViewPurchaseItemDialogBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero observable fields, so no property change ever reaches onFieldChange.
        super(bindingComponent, root, 0);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvPrice = root.findViewById(R.id.tvPrice);
        tvCoins = root.findViewById(R.id.tvCoins);
        tvLabel = root.findViewById(R.id.tvLabel);
        // Tags the root so that asking for this view's binding again returns this object.
        setRootTag(root);
    }

    @NonNull
    public static ViewPurchaseItemDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.view_purchase_item_dialog, root, attachToRoot);
    }

    @NonNull
    public static ViewPurchaseItemDialogBinding bind(@NonNull View view) {
        // Uses a null binding component, and the view passed in must be this layout's root.
        return (ViewPurchaseItemDialogBinding) bind(null, view, R.layout.view_purchase_item_dialog);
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
