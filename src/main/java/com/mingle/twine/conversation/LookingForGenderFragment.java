/*
 * Shows the channel settings' looking-for genders as a single-choice list, with the saved
 * preference's row checked. Labels come from GENDER_LOOKING_FOR_MAP, and a value the map lacks is
 * shown as it is.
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
 * The gender the user looks for, one choice among the channel settings' looking-for genders
 * (labelled through TwineConstants.GENDER_LOOKING_FOR_MAP).
 */
public class LookingForGenderFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_gender_preference";

    private List<String> values;
    private boolean[] checkedItems;

    public static LookingForGenderFragment newInstance(String genderPreference) {
        LookingForGenderFragment fragment = new LookingForGenderFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CURRENT, genderPreference);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing channel settings or a null gender list give an empty list, so the check array
        // and the list are empty too.
        values = orEmpty(channelSettings().getLookingForGenders());
        // Example: values ["a", "b"] with current "b" give [false, true]; a preference that
        // matches no value leaves every check false.
        checkedItems = checksOf(values, Collections.singletonList(requireArguments().getString(KEY_CURRENT)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_looking_for_gender);
        // In single choice, a tap copies the list's state into the array, so afterwards only the
        // tapped row is true.
        return checkableList(labelsOf(values, TwineConstants.GENDER_LOOKING_FOR_MAP), checkedItems, false);
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
