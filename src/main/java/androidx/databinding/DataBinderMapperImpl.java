package androidx.databinding;

import android.view.View;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.databinding.ItemsSelectionBinding;
import com.mingle.twine.databinding.LanguageSelectionBinding;
import com.mingle.twine.databinding.TwSelectionToolbarBinding;

/**
 * Maps each of the app's binding layouts to its binding class, as the data-binding generator would
 * (DataBindingUtil creates this class by name).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_items_selection) {
            return new ItemsSelectionBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_language_selection) {
            return new LanguageSelectionBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.tw_selection_toolbar) {
            return new TwSelectionToolbarBinding(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only <merge> layouts bind several root views; the app has none.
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
