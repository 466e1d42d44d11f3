/*
 * Holds the six views of R.layout.dialog_get_coins, found by id when the binding is built: two
 * buttons, two layouts, a coin text and a progress bar. Callers get an instance through inflate or
 * bind and use the fields directly. The binding holds no data, so the overrides have nothing to
 * set, observe or run.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.dialog_get_coins, as the data-binding generator would make it.
 */
public class DialogGetCoinsBinding extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnWatchAd;

    @NonNull
    public final LinearLayout layoutVideoAd;

    @NonNull
    public final TextView tvCoins;

    @NonNull
    public final LinearLayout layoutPurchase;

    @NonNull
    public final ProgressBar progressBar;

    public DialogGetCoinsBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // The views are looked up once here; later changes to the view tree are not reflected in
        // these fields.
        super(bindingComponent, root, 0);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnWatchAd = root.findViewById(R.id.btnWatchAd);
        layoutVideoAd = root.findViewById(R.id.layoutVideoAd);
        tvCoins = root.findViewById(R.id.tvCoins);
        layoutPurchase = root.findViewById(R.id.layoutPurchase);
        progressBar = root.findViewById(R.id.progressBar);
        // Stores this binding on the root view so the same binding can be found again from that
        // view.
        setRootTag(root);
    }

    @NonNull
    public static DialogGetCoinsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated layout is added to root; with false, root only
        // supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_get_coins, root, attachToRoot);
    }

    @NonNull
    public static DialogGetCoinsBinding bind(@NonNull View view) {
        // The cast relies on the binding made for this layout being this class.
        return (DialogGetCoinsBinding) bind(null, view, R.layout.dialog_get_coins);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always returns false, since the layout declares no variables this binding accepts.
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
        // Together with the empty executeBindings, this makes pending-binding runs do nothing.
        return false;
    }
}
