/*
 * Wraps the inflated sale-event dialog layout and holds its image, countdown text, show-tomorrow
 * text and primary button, so callers can fill and wire them by hand. Each view is looked up once
 * by id in the constructor. The layout declares no variables or observed fields, so every binding
 * override below is a no-op.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.dialog_sale_event_campaign, as the data-binding generator would make it.
 */
public class DialogSaleEventCampaignBinding extends ViewDataBinding {
    @NonNull
    public final ImageView rivSaleEvent;

    @NonNull
    public final TextView tvCountDown;

    @NonNull
    public final TextView tvShowTomorrow;

    @NonNull
    public final Button btnPrimary;

    public DialogSaleEventCampaignBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // The 0 tells the base class that there are no observable fields to track, so
        // onFieldChange below is never reached.
        super(bindingComponent, root, 0);
        rivSaleEvent = root.findViewById(R.id.rivSaleEvent);
        tvCountDown = root.findViewById(R.id.tvCountDown);
        tvShowTomorrow = root.findViewById(R.id.tvShowTomorrow);
        btnPrimary = root.findViewById(R.id.btnPrimary);
        // Tags the root with this binding, so a later lookup of the binding for that view returns
        // this instance instead of building a new one.
        setRootTag(root);
    }

    @NonNull
    public static DialogSaleEventCampaignBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_sale_event_campaign, root, attachToRoot);
    }

    @NonNull
    public static DialogSaleEventCampaignBinding bind(@NonNull View view) {
        // Passes no binding component, and the cast relies on the library mapping this layout id
        // to this class, so the view must be this layout's root.
        return (DialogSaleEventCampaignBinding) bind(null, view, R.layout.dialog_sale_event_campaign);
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
