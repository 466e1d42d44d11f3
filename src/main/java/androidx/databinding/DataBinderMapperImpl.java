package androidx.databinding;

import android.view.View;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.databinding.DialogFlagOptionBinding;
import com.mingle.twine.databinding.DialogGetCoinsBinding;
import com.mingle.twine.databinding.DialogHowToTakeScreenshotBinding;
import com.mingle.twine.databinding.DialogLuckySpinBinding;
import com.mingle.twine.databinding.DialogSaleEventCampaignBinding;
import com.mingle.twine.databinding.ForgotEmailSentDialogBinding;
import com.mingle.twine.databinding.LayoutSetPasswordConfirmBinding;
import com.mingle.twine.databinding.LayoutSuccessfullyPurchasedBinding;
import com.mingle.twine.databinding.ViewPurchaseItemDialogBinding;

/**
 * The layouts with bindings and their binding classes, as the data-binding generator would list
 * them (DataBindingUtil looks this class up by name).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.dialog_get_coins) {
            return new DialogGetCoinsBinding(component, view);
        } else if (layoutId == R.layout.view_purchase_item_dialog) {
            return new ViewPurchaseItemDialogBinding(component, view);
        } else if (layoutId == R.layout.dialog_sale_event_campaign) {
            return new DialogSaleEventCampaignBinding(component, view);
        } else if (layoutId == R.layout.layout_successfully_purchased) {
            return new LayoutSuccessfullyPurchasedBinding(component, view);
        } else if (layoutId == R.layout.layout_set_password_confirm) {
            return new LayoutSetPasswordConfirmBinding(component, view);
        } else if (layoutId == R.layout.dialog_how_to_take_screenshot) {
            return new DialogHowToTakeScreenshotBinding(component, view);
        } else if (layoutId == R.layout.forgot_email_sent_dialog) {
            return new ForgotEmailSentDialogBinding(component, view);
        } else if (layoutId == R.layout.dialog_flag_option) {
            return new DialogFlagOptionBinding(component, view);
        } else if (layoutId == R.layout.dialog_lucky_spin) {
            return new DialogLuckySpinBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has a merge root
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
