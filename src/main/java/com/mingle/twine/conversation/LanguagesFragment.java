/*
 * Shows the supported languages as a multiple-choice list whose check array lines up index by
 * index with LanguageUtils.getSupportedLanguages(). onCreate builds the values and the starting
 * checks from the arguments, and onCreateView shows each language's display name. Taps write back
 * into the same array that getCheckedItems returns.
 */
package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The languages the user speaks: several choices among LanguageUtils.getSupportedLanguages().
 */
public class LanguagesFragment extends SelectionListFragment {
    private static final String KEY_CURRENT = "current_languages";

    private List<String> languages;
    private boolean[] checkedItems;

    public static LanguagesFragment newInstance(ArrayList<String> languages) {
        LanguagesFragment fragment = new LanguagesFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(KEY_CURRENT, languages);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languages = Arrays.asList(LanguageUtils.getSupportedLanguages());
        // A null argument list leaves every check false, and a listed language that is not
        // supported gets no row.
        checkedItems = checksOf(languages, requireArguments().getStringArrayList(KEY_CURRENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.tw_selection_languages);
        List<String> labels = new ArrayList<>();
        for (String language : languages) {
            labels.add(LanguageUtils.getDisplayName(language));
        }
        // The field array itself is handed over, so taps land in it, and a view built again starts
        // from the user's taps so far.
        return checkableList(labels, checkedItems, true);
    }

    /**
     * Null until onCreate has run; read it by index against the supported languages.
     */
    public boolean[] getCheckedItems() {
        return checkedItems;
    }
}
