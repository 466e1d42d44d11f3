/*
 * Lets the user tick several countries. onCreate fills checkedItems from the channel settings'
 * countries and the list passed to newInstance, and onCreateView builds labels in the same order.
 * Both are handed to checkableList. Country i sits at index i, and the gate row, when there is
 * one, sits at index countries.size().
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.ItemsSelectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries the user looks for people in: several choices among the channel settings'
 * countries (labelled by country name). Unless the screen was started with KEY_ALLOW_SELECT_ALL, a
 * last gate row follows: only while it is ticked do the ticked countries count.
 */
public class CountriesFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_countries";

    private List<String> countries;
    private boolean hasGateRow;
    private boolean[] checkedItems;

    public static CountriesFragment newInstance(ArrayList<String> countries) {
        CountriesFragment fragment = new CountriesFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(KEY_CURRENT, countries);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countries = orEmpty(channelSettings().getCountries());
        // The gate row is left out whenever the host intent has KEY_ALLOW_SELECT_ALL, whatever its
        // value.
        hasGateRow = !requireActivity().getIntent().hasExtra(ItemsSelectionActivity.KEY_ALLOW_SELECT_ALL);
        List<String> current = requireArguments().getStringArrayList(KEY_CURRENT);
        boolean[] countryChecks = checksOf(countries, current);
        // Example: three countries with a gate give four slots, with the gate at index 3.
        checkedItems = new boolean[countries.size() + (hasGateRow ? 1 : 0)];
        // The country ticks fill the front of the array, and the gate slot after them stays free.
        System.arraycopy(countryChecks, 0, checkedItems, 0, countryChecks.length);
        if (hasGateRow) {
            // The gate starts ticked only when a non-empty current list was passed; null or empty
            // leaves it unticked.
            checkedItems[countries.size()] = current != null && !current.isEmpty();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_countries);
        List<String> labels = new ArrayList<>();
        for (String country : countries) {
            // Each setting is used as a region code, for example "FR" shows as "France" in
            // English; an unknown code is shown as the code itself.
            labels.add(new Locale("", country).getDisplayCountry());
        }
        if (hasGateRow) {
            labels.add(getString(R.string.tw_selection_countries_only_checked));
        }
        // true here, where the one-choice screens pass false.
        return checkableList(labels, checkedItems, true);
    }

    /**
     * This returns the same array that was handed to checkableList, not a copy.
     */
    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
