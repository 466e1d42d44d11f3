/*
 * Lets the user pick one ethnicity. onCreate takes the settings' ethnicities through valuesOf and
 * ticks the one passed to newInstance. onCreateView shows those same values as the labels, in
 * single choice, so a row's position is also its index in values and in checkedItems.
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;

import java.util.Collections;
import java.util.List;

/**
 * The user's ethnicity, one choice among the channel settings' ethnicities.
 */
public class EthnicityFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_ethnicity";

    private List<String> values;
    private boolean[] checkedItems;

    public static EthnicityFragment newInstance(String ethnicity) {
        EthnicityFragment fragment = new EthnicityFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CURRENT, ethnicity);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        values = valuesOf(channelSettings().getEthnicities());
        // singletonList accepts null, so a missing ethnicity reaches checksOf as a list holding
        // null.
        checkedItems = checksOf(values, Collections.singletonList(requireArguments().getString(KEY_CURRENT)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_ethnicity);
        // The values are shown unchanged as labels; false gives single choice.
        return checkableList(values, checkedItems, false);
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
