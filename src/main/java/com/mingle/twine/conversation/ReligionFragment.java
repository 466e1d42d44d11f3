/*
 * Stacks two single-choice lists, religions and then seriousness, with a heading between them.
 * Each list has its own value list and check array, built in onCreate from the channel settings
 * and one of the two arguments. Taps update each array in place, and the two getters hand those
 * arrays back.
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;

import java.util.Collections;
import java.util.List;

/**
 * The user's religion and how seriously they take it: one choice in each of two lists, the channel
 * settings' religions and religion seriousness values.
 */
public class ReligionFragment extends SelectionListFragment {
    private static final String KEY_RELIGION = "current_religion";
    private static final String KEY_SERIOUSNESS = "current_seriousness";

    private List<String> religions;
    private List<String> seriousness;
    private boolean[] checkedItems;
    private boolean[] checkedSeriousness;

    public static ReligionFragment newInstance(String religion, String seriousness) {
        ReligionFragment fragment = new ReligionFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_RELIGION, religion);
        arguments.putString(KEY_SERIOUSNESS, seriousness);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the raw AvailableItem values, and they are also the labels shown, since no
        // label map is applied here.
        religions = valuesOf(channelSettings().getReligions());
        seriousness = valuesOf(channelSettings().getReligionSeriousness());
        // Each argument is matched against its own list alone; a null or unmatched value leaves
        // that whole list unchecked.
        checkedItems = checksOf(religions, Collections.singletonList(requireArguments().getString(KEY_RELIGION)));
        checkedSeriousness = checksOf(seriousness, Collections.singletonList(requireArguments().getString(KEY_SERIOUSNESS)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_religion);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both lists have height 0 and weight 1, so they share the height left after the heading
        // equally. For example, 1000 px with a 100 px heading gives each list 450 px.
        layout.addView(checkableList(religions, checkedItems, false), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView seriousnessTitle = new TextView(requireContext());
        seriousnessTitle.setText(R.string.tw_selection_religion_seriousness);
        layout.addView(seriousnessTitle);
        layout.addView(checkableList(seriousness, checkedSeriousness, false), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /**
     * Indexes line up with the channel settings' religions.
     */
    public boolean[] getCheckedItems() {
        return checkedItems;
    }

    /**
     * Indexes line up with the channel settings' religion seriousness values.
     */
    public boolean[] getCheckedSeriousness() {
        return checkedSeriousness;
    }
}
