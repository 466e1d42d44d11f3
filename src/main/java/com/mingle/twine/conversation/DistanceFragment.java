/*
 * Lets the user pick one maximum distance. newInstance stores the current distance as a nullable
 * Integer. onCreate ticks its row, or the final "no limit" row when it is null. onCreateView
 * labels each setting through the miles string, adds the no-limit label last, and passes single
 * choice to checkableList.
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * How far away the people the user looks for may be: one choice among the channel settings'
 * distances plus a last "no limit" row, which stands for a null distance.
 */
public class DistanceFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_distance";

    private List<Integer> distances;
    private boolean[] checkedItems;

    public static DistanceFragment newInstance(Integer distance) {
        DistanceFragment fragment = new DistanceFragment();
        Bundle arguments = new Bundle();
        // putSerializable can hold null, which putInt could not, and null stands for "no limit".
        arguments.putSerializable(KEY_CURRENT, distance);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distances = orEmpty(channelSettings().getDistances());
        Integer current = (Integer) requireArguments().getSerializable(KEY_CURRENT);
        // There is one slot more than there are distances, for the no-limit row; for example [10,
        // 25, 50] gives four slots, with no limit at 3.
        checkedItems = new boolean[distances.size() + 1];
        if (current == null) {
            checkedItems[distances.size()] = true;
        } else if (distances.contains(current)) {
            // indexOf finds the first match, so with duplicate distances only the first is ticked.
            checkedItems[distances.indexOf(current)] = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_distance);
        List<String> labels = new ArrayList<>();
        for (Integer distance : distances) {
            labels.add(getString(R.string.tw_selection_distance_miles, distance));
        }
        labels.add(getString(R.string.tw_selection_distance_no_limit));
        return checkableList(labels, checkedItems, false);
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
