/*
 * Turns a layout resource id and its inflated root view into the binding object for that layout,
 * creating a new binding on each call. The single-view getDataBinder tests the id against each
 * known layout in turn and returns null for any other id. The array overload, the tag lookup and
 * the BR-name lookup have nothing to map, so they return null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.databinding.DialogFlagOptionBinding;
import com.mingle.twine.databinding.DialogGetCoinsBinding;
import com.mingle.twine.databinding.DialogHowToTakeScreenshotBinding;
import com.mingle.twine.databinding.DialogLuckySpinBinding;
import com.mingle.twine.databinding.DialogSaleEventCampaignBinding;
import com.mingle.twine.databinding.ForgotEmailSentDialogBinding;
import com.mingle.twine.databinding.ItemsSelectionBinding;
import com.mingle.twine.databinding.LanguageSelectionBinding;
import com.mingle.twine.databinding.LayoutSetPasswordConfirmBinding;
import com.mingle.twine.databinding.LayoutSuccessfullyPurchasedBinding;
import com.mingle.twine.databinding.LayoutVideoFeedBinding;
import com.mingle.twine.databinding.LayoutVideosFragmentBinding;
import com.mingle.twine.databinding.ViewPurchaseItemDialogBinding;

/**
 * Maps each of the app's binding layouts to its binding class, as the data-binding generator would
 * (DataBindingUtil creates this class by name). An included layout's binding is made by its
 * parent's binding, so included layouts have no entry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Matches by id equality only, so the order of the checks does not matter. Each binding
     * receives the component and root view passed in; for example, an id equal to
     * R.layout.dialog_lucky_spin yields a new DialogLuckySpinBinding wrapping that view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_items_selection) {
            return new ItemsSelectionBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_language_selection) {
            return new LanguageSelectionBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_get_coins) {
            return new DialogGetCoinsBinding(bindingComponent, view);
        } else if (layoutId == R.layout.view_purchase_item_dialog) {
            return new ViewPurchaseItemDialogBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_sale_event_campaign) {
            return new DialogSaleEventCampaignBinding(bindingComponent, view);
        } else if (layoutId == R.layout.layout_successfully_purchased) {
            return new LayoutSuccessfullyPurchasedBinding(bindingComponent, view);
        } else if (layoutId == R.layout.layout_set_password_confirm) {
            return new LayoutSetPasswordConfirmBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_how_to_take_screenshot) {
            return new DialogHowToTakeScreenshotBinding(bindingComponent, view);
        } else if (layoutId == R.layout.forgot_email_sent_dialog) {
            return new ForgotEmailSentDialogBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_flag_option) {
            return new DialogFlagOptionBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_lucky_spin) {
            return new DialogLuckySpinBinding(bindingComponent, view);
        } else if (layoutId == R.layout.layout_videos_fragment) {
            return new LayoutVideosFragmentBinding(bindingComponent, view);
        } else if (layoutId == R.layout.layout_video_feed) {
            return new LayoutVideoFeedBinding(bindingComponent, view);
        }
        // Any layout not listed falls through to null, including one without data-binding markup.
        // A new binding layout needs its own branch above, or it never gets a binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only <merge> layouts bind several root views; the app has none.
        return null;
    }

    /**
     * 0 is never a valid Android resource id, so it answers that no layout goes with the tag.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * No BR ids are named here, so every id maps to null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
