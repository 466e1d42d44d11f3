/*
 * Lets the user pick one gender. The stored gender values are matched against the argument as they
 * are, and only the displayed labels go through TwineConstants.GENDER_MAP. values, checkedItems
 * and the labels share one order, so a row's index means the same thing in all three.
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.models.TwineConstants;

import java.util.Collections;
import java.util.List;

/**
 * The user's gender, one choice among the channel settings' genders (labelled through
 * TwineConstants.GENDER_MAP).
 */
public class GenderFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_gender";

    private List<String> values;
    private boolean[] checkedItems;

    public static GenderFragment newInstance(String gender) {
        GenderFragment fragment = new GenderFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CURRENT, gender);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here the raw settings list is used through orEmpty, where the ethnicity screen uses
        // valuesOf.
        values = orEmpty(channelSettings().getGenders());
        // The argument is compared with the raw gender values, not with their labels.
        checkedItems = checksOf(values, Collections.singletonList(requireArguments().getString(KEY_CURRENT)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_gender);
        // Only the text changes through the map; row i is still values.get(i).
        return checkableList(labelsOf(values, TwineConstants.GENDER_MAP), checkedItems, false);
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
