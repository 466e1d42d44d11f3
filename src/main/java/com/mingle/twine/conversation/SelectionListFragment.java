package com.mingle.twine.conversation;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.AvailableItem;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the item selection screen's fragments: checkable lists whose rows line up, index by
 * index, with the lists that ItemsSelectionActivity reads the checks against.
 */
public abstract class SelectionListFragment extends Fragment {

    /** The signed-in user's channel settings; empty ones when there are none. */
    protected static ChannelSettings channelSettings() {
        // Never returns null. Without a signed-in user or their settings, a fresh empty
        // ChannelSettings is made on every call.
        User user = UserDataManager.getInstance().getCurrentUser();
        return user != null && user.getChannelSetting() != null ? user.getChannelSetting() : new ChannelSettings();
    }

    protected static <T> List<T> orEmpty(List<T> list) {
        // The empty list returned for null is immutable.
        return list != null ? list : Collections.emptyList();
    }

    protected static List<String> valuesOf(List<AvailableItem> items) {
        List<String> values = new ArrayList<>();
        for (AvailableItem item : orEmpty(items)) {
            // Takes each item's value, so checks are matched against values, not labels.
            values.add(item.getValue());
        }
        return values;
    }

    /** One check per value: whether current holds it. */
    protected static boolean[] checksOf(List<String> values, Collection<String> current) {
        boolean[] checks = new boolean[values.size()];
        for (int i = 0; i < checks.length; i++) {
            // Matching uses equals through contains. A null current checks nothing, and a value
            // repeated in values is checked at each index.
            checks[i] = current != null && current.contains(values.get(i));
        }
        return checks;
    }

    /** The label string of each value, or the value itself where the map has none. */
    protected List<String> labelsOf(List<String> values, Map<String, Integer> labelIds) {
        List<String> labels = new ArrayList<>();
        for (String value : values) {
            Integer labelId = labelIds.get(value);
            // getString needs the fragment attached to a context.
            labels.add(labelId != null ? getString(labelId) : value);
        }
        return labels;
    }

    protected void setTitle(int titleId) {
        // Outside ItemsSelectionActivity the title is left as it is.
        if (getActivity() instanceof ItemsSelectionActivity) {
            ((ItemsSelectionActivity) getActivity()).setToolbarTitle(getString(titleId));
        }
    }

    /** A list of the labels with the rows that checked marks ticked; taps on rows update checked. */
    protected ListView checkableList(List<String> labels, boolean[] checked, boolean multipleChoice) {
        ListView list = new ListView(requireContext());
        list.setChoiceMode(multipleChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), multipleChoice
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, labels));
        // checked must have one entry per label, and the rows are ticked from it before any tap.
        for (int i = 0; i < checked.length; i++) {
            list.setItemChecked(i, checked[i]);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // On every tap the whole array is rewritten from the list, so in single choice the
            // previously ticked entry is cleared too. The array is written in place, which is the
            // one the fragment's getter returns.
            for (int i = 0; i < checked.length; i++) {
                checked[i] = list.isItemChecked(i);
            }
        });
        return list;
    }
}
