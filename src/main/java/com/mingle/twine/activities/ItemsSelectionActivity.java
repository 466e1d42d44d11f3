/*
 * Hosts one of several single-screen pickers, chosen by the integer under KEY_TYPE, and hands the
 * picked value back to the caller when the user goes back. onCreateActivity reads the type and the
 * current value from the launching intent's extras and places the matching fragment into
 * R.id.layoutContent. onBackPressed calls returnSelectionResult before the normal back handling,
 * so the result is set before the activity finishes. That method maps the fragment's checked-flag
 * array by index onto the lists in the current user's ChannelSettings, or onto LanguageUtils'
 * supported languages, and puts the picked values under the KEY_NEW_* extras.
 */
package com.mingle.twine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.models.AvailableItem;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.User;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ItemsSelectionBinding;
import com.mingle.twine.utils.LanguageUtils;
import com.mingle.twine.conversation.ReligionFragment;
import com.mingle.twine.conversation.CountriesFragment;
import com.mingle.twine.conversation.DistanceFragment;
import com.mingle.twine.conversation.LookingForGenderFragment;
import com.mingle.twine.conversation.EthnicityFragment;
import com.mingle.twine.conversation.GenderFragment;
import com.mingle.twine.conversation.LanguagesFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemsSelectionActivity extends BaseActivity {

    /**
     * Each key is built from a fixed prefix, this class's fully qualified name and a suffix, so
     * these extras cannot collide with keys from other screens. KEY_TYPE carries the picker type
     * both ways: onCreateActivity reads it and returnSelectionResult echoes it back in the result.
     */
    public static final String KEY_TYPE = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_TYPE";
    /**
     * Only the presence of this extra matters: returnSelectionResult checks hasExtra and never
     * reads its value, and it only changes how the countries picker is read.
     */
    public static final String KEY_ALLOW_SELECT_ALL = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_ALLOW_SELECT_ALL";
    /**
     * The KEY_CURRENT_* extras carry the value shown as preselected when the picker opens.
     */
    public static final String KEY_CURRENT_GENDER = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_GENDER";
    public static final String KEY_CURRENT_RELIGION = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_RELIGION";
    public static final String KEY_CURRENT_RELIGION_SERIOUSNESS = "com.innovate.BlackPeopleMingle" +
            ItemsSelectionActivity.class.getName() + "KEY_CURRENT_RELIGION_SERIOUSNESS";
    public static final String KEY_CURRENT_LOOKING_FOR_GENDER = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_LOOKING_FOR_GENDER";
    public static final String KEY_CURRENT_LOOKING_FOR_DISTANCE = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_LOOKING_FOR_DISTANCE";
    public static final String KEY_CURRENT_LOOKING_FOR_COUNTRIES = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_LOOKING_FOR_COUNTRIES";
    public static final String KEY_CURRENT_ETHNICITY = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_ETHNICITY";
    public static final String KEY_CURRENT_USER_SPEAK_LANGUAGES = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_CURRENT_USER_SPEAK_LANGUAGES";

    /**
     * The KEY_NEW_* extras carry the picked values back in the result intent; a single-choice key
     * is only put when its picker had a checked item.
     */
    public static final String KEY_NEW_GENDER = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_GENDER";
    public static final String KEY_NEW_RELIGION = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_RELIGION";
    public static final String KEY_NEW_RELIGION_SERIOUSNESS = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_RELIGION_SERIOUSNESS";
    public static final String KEY_NEW_LOOKING_FOR_GENDER = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_LOOKING_FOR_GENDER";
    public static final String KEY_NEW_LOOKING_FOR_DISTANCE = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_LOOKING_FOR_DISTANCE";
    public static final String KEY_NEW_LOOKING_FOR_COUNTRIES = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_LOOKING_FOR_COUNTRIES";
    public static final String KEY_NEW_ETHNICITY = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_ETHNICITY";
    public static final String KEY_NEW_USER_SPEAK_LANGUAGES = "com.innovate.BlackPeopleMingle" + ItemsSelectionActivity
            .class.getName() + "KEY_NEW_USER_SPEAK_LANGUAGES";

    /**
     * Set in onCreateActivity; setupToolbar and setToolbarTitle read it, so they must not run
     * before that.
     */
    private ItemsSelectionBinding binding;

    /**
     * Picker type from KEY_TYPE: 0 gender, 1 religion, 2 looking-for gender, 4 distance, 5
     * countries, 6 ethnicity, 7 languages. It is 0 when the extra is absent, because Bundle.getInt
     * returns 0 for a missing key.
     */
    private int selectedType;

    /**
     * The fragment currently in R.id.layoutContent picks the branch by its class, not
     * selectedType. Each checked array is read position by position against a settings list, so
     * index i must line up with entry i of that list. When no user or channel settings are loaded,
     * or nothing is checked in a single-choice picker, setResult is never called and the caller
     * gets the activity's default result, RESULT_CANCELED.
     */
    private void returnSelectionResult() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        User user = UserDataManager.getInstance().getCurrentUser();
        if (fragment != null && user != null && user.getChannelSetting() != null) {
            Intent data = new Intent();
            data.putExtra(KEY_TYPE, selectedType);
            ChannelSettings setting = user.getChannelSetting();
            // Returns for gender
            if (fragment instanceof GenderFragment) {
                // Only the first checked index is used; for example, flags {false, true, false}
                // send genders.get(1).
                boolean isChecked[] = ((GenderFragment) fragment).getCheckedItems();

                for (int i = 0; i < isChecked.length; i++) {
                    if (isChecked[i] && setting != null) {
                        data.putExtra(KEY_NEW_GENDER, setting.getGenders().get(i));
                        setResult(Activity.RESULT_OK, data);
                        break;
                    }
                }
            }
            // Returns for religion
            else if (fragment instanceof ReligionFragment) {
                ReligionFragment religionFragment = (ReligionFragment) fragment;
                boolean isCheckedReligion[] = religionFragment.getCheckedItems();

                for (int i = 0; i < isCheckedReligion.length; i++) {
                    if (isCheckedReligion[i]) {
                        data.putExtra(KEY_NEW_RELIGION, setting.getReligions().get(i).getValue());
                        setResult(Activity.RESULT_OK, data);
                        break;
                    }
                }

                // Religion and seriousness are read independently, so the result may carry either,
                // both or neither. The second setResult passes the same intent again, which by
                // then holds both extras.
                boolean isCheckedSeriousness[] = religionFragment.getCheckedSeriousness();

                for (int i = 0; i < isCheckedSeriousness.length; i++) {
                    if (isCheckedSeriousness[i]) {
                        data.putExtra(KEY_NEW_RELIGION_SERIOUSNESS, setting.getReligionSeriousness().get(i).getValue());
                        setResult(Activity.RESULT_OK, data);
                        break;
                    }
                }
            }
            // Returns for looking for gender
            else if (fragment instanceof LookingForGenderFragment) {
                boolean isCheckedLookingForGender[] = ((LookingForGenderFragment) fragment).getCheckedItems();

                for (int i = 0; i < isCheckedLookingForGender.length; i++) {
                    if (isCheckedLookingForGender[i] && setting != null) {
                        data.putExtra(KEY_NEW_LOOKING_FOR_GENDER, setting.getLookingForGenders().get(i));
                        setResult(Activity.RESULT_OK, data);
                        break;
                    }
                }
            }
            // Returns for distances
            else if (fragment instanceof DistanceFragment) {
                boolean isCheckedDistance[] = ((DistanceFragment) fragment).getCheckedItems();

                // The last flag stands for the no-limit choice and sends a null distance;
                // otherwise the first checked flag i, excluding the last, maps to
                // distances.get(i). For example, with four flags and flag 3 set the extra is null,
                // and with flag 2 set it is distances.get(2). The String and Serializable casts
                // select which putExtra overload receives the value.
                if (isCheckedDistance[isCheckedDistance.length - 1]) {
                    data.putExtra(KEY_NEW_LOOKING_FOR_DISTANCE, (String) null);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    for (int i = 0; i < isCheckedDistance.length - 1; i++) {
                        if (isCheckedDistance[i]) {
                            data.putExtra(KEY_NEW_LOOKING_FOR_DISTANCE,
                                    (Serializable) setting.getDistances().get(i));
                            setResult(Activity.RESULT_OK, data);
                            break;
                        }
                    }
                }
            }
            // Returns for countries
            else if (fragment instanceof CountriesFragment) {
                boolean isCheckedCountries[] = ((CountriesFragment) fragment).getCheckedItems();

                ArrayList<String> selectedCountries = new ArrayList<>();

                // Without KEY_ALLOW_SELECT_ALL, the last flag acts as a gate: the other checked
                // countries are only collected when it is set, and it maps to no country itself.
                // With the extra present, every checked flag i maps to countries.get(i).
                if (getIntent() != null && !getIntent().hasExtra(KEY_ALLOW_SELECT_ALL)) {
                    if (isCheckedCountries[isCheckedCountries.length - 1]) {
                        for (int i = 0; i < isCheckedCountries.length - 1; i++) {
                            if (isCheckedCountries[i]) {
                                selectedCountries.add(setting.getCountries().get(i));
                            }
                        }
                    }
                } else if (isCheckedCountries.length > 0) {
                    for (int i = 0; i < isCheckedCountries.length; i++) {
                        if (isCheckedCountries[i]) {
                            selectedCountries.add(setting.getCountries().get(i));
                        }
                    }
                }

                // Unlike the single-choice pickers, this always sets RESULT_OK, even with an empty
                // list, such as when nothing is checked.
                data.putExtra(KEY_NEW_LOOKING_FOR_COUNTRIES, selectedCountries);
                setResult(Activity.RESULT_OK, data);

            }
            // Returns for ethnicity
            else if (fragment instanceof EthnicityFragment) {
                boolean isCheckedEthnicity[] = ((EthnicityFragment) fragment).getCheckedItems();
                List<AvailableItem> availableEthnicities = setting.getEthnicities();

                for (int i = 0; i < isCheckedEthnicity.length; i++) {
                    if (isCheckedEthnicity[i]) {
                        data.putExtra(KEY_NEW_ETHNICITY, availableEthnicities.get(i).getValue());
                        setResult(Activity.RESULT_OK, data);
                        break;
                    }
                }

            }
            // Returns for languages
            else if (fragment instanceof LanguagesFragment) {
                boolean isCheckedLanguages[] = ((LanguagesFragment) fragment).getCheckedItems();
                // Here the flags index into LanguageUtils.getSupportedLanguages(), the same array
                // the language settings screen lists, not into channel settings. The list may be
                // empty and is still returned with RESULT_OK.
                String allLanguages[] = LanguageUtils.getSupportedLanguages();
                ArrayList<String> selectedLanguages = new ArrayList<>();

                for (int i = 0; i < isCheckedLanguages.length; i++) {
                    if (isCheckedLanguages[i]) {
                        selectedLanguages.add(allLanguages[i]);
                    }
                }

                data.putExtra(KEY_NEW_USER_SPEAK_LANGUAGES, selectedLanguages);
                setResult(Activity.RESULT_OK, data);
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.layoutToolbar.toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Uses a 1000 ms Slide enter transition, applied only on API 21 and later, where the
     * transition framework exists.
     */
    private void setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(1000);
            getWindow().setEnterTransition(slide);
        }
    }

    /**
     * Each show method replaces whatever fragment sits in R.id.layoutContent.
     * commitAllowingStateLoss lets the commit go through even after state has been saved, at the
     * cost of losing it if the activity is then restored.
     */
    public void showEthnicityFragment(String ethnicity) {
        EthnicityFragment ethnicityFragment = EthnicityFragment.newInstance(ethnicity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, ethnicityFragment)
                .commitAllowingStateLoss();
    }

    public void showLanguagesFragment(ArrayList<String> speakingLanguages) {
        LanguagesFragment languageFragment = LanguagesFragment.newInstance(speakingLanguages);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, languageFragment)
                .commitAllowingStateLoss();
    }

    public void showCountriesFragment(ArrayList<String> lookingForCountries) {
        CountriesFragment countriesFragment = CountriesFragment.newInstance(lookingForCountries);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, countriesFragment)
                .commitAllowingStateLoss();
    }

    public void showDistanceFragment(Integer distance) {
        DistanceFragment distanceFragment = DistanceFragment.newInstance(distance);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, distanceFragment)
                .commitAllowingStateLoss();
    }

    public void showLookingForGenderFragment(String genderPreference) {
        LookingForGenderFragment lookingForGenderFragment = LookingForGenderFragment.newInstance(genderPreference);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, lookingForGenderFragment)
                .commitAllowingStateLoss();
    }

    public void showGenderFragment(String gender) {
        GenderFragment genderFragment = GenderFragment.newInstance(gender);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, genderFragment)
                .commitAllowingStateLoss();
    }

    public void showReligionFragment(String selectedReligion, String seriousness) {
        ReligionFragment religionFragment = ReligionFragment.newInstance(selectedReligion, seriousness);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutContent, religionFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Writes into the layout's own title view, because setupToolbar turns off the action bar's
     * built-in title.
     */
    public void setToolbarTitle(String title) {
        binding.layoutToolbar.tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Runs first so the result is already set when super.onBackPressed finishes the activity.
        returnSelectionResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The binding must exist before setupToolbar, which takes the toolbar from it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_items_selection);

        setupToolbar();
        setupEnterTransition();

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // With no extras no fragment is added, so a later back press finds no fragment and sets no
        // result.
        if (data != null) {
            selectedType = data.getInt(KEY_TYPE);
            if (selectedType == 0) {
                showGenderFragment(data.getString(KEY_CURRENT_GENDER));
            } else if (selectedType == 1) {
                showReligionFragment(data.getString(KEY_CURRENT_RELIGION),
                        data.getString(KEY_CURRENT_RELIGION_SERIOUSNESS));
            } else if (selectedType == 2) {
                showLookingForGenderFragment(data.getString(KEY_CURRENT_LOOKING_FOR_GENDER));
            } else if (selectedType == 4) {
                // A missing or null distance reaches the fragment as null: "no limit".
                showDistanceFragment((Integer) data.getSerializable(KEY_CURRENT_LOOKING_FOR_DISTANCE));
            } else if (selectedType == 5) {
                showCountriesFragment(data.getStringArrayList(KEY_CURRENT_LOOKING_FOR_COUNTRIES));
            } else if (selectedType == 6) {
                showEthnicityFragment(data.getString(KEY_CURRENT_ETHNICITY));
            }
            else if (selectedType == 7) {
                showLanguagesFragment(data.getStringArrayList(KEY_CURRENT_USER_SPEAK_LANGUAGES));
            }
        }
    }
}
