/*
 * Opens ItemsSelectionActivity the way a caller would, with a type and the current value in
 * extras. It then taps rows in the list the fragment shows and checks what comes back. open builds
 * the activity and idles the looper until the list exists. back and result check that the screen
 * finished with RESULT_OK and echoes the type. The type numbers used are 0 gender, 4 distance, 5
 * countries and 7 languages.
 */
package com.mingle.twine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ItemsSelectionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.signIn(1);
    }

    /**
     * Set by open and read by back and result, so open must run first in each test.
     */
    private ItemsSelectionActivity activity;

    /** Starts the screen as a caller would and returns the list of the fragment it shows. */
    private ListView open(int type, Intent extras) {
        // The type is put after the caller's extras, so it overrides any type key in them.
        Intent intent = new Intent(TwineApplication.getInstance(), ItemsSelectionActivity.class)
                .putExtras(extras).putExtra(ItemsSelectionActivity.KEY_TYPE, type);
        activity = Robolectric.buildActivity(ItemsSelectionActivity.class, intent).setup().get();
        // Idling lets the fragment's view get added to layoutContent before its first child is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        return (ListView) activity.<ViewGroup>findViewById(R.id.layoutContent).getChildAt(0);
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the row id; no row view is passed.
        list.performItemClick(null, position, position);
    }

    /** Leaves with Back and returns the result data, checking RESULT_OK and the type. */
    private Intent back(int type) {
        activity.onBackPressed();
        return result(type);
    }

    private Intent result(int type) {
        ShadowActivity shadow = shadowOf(activity);
        // Finishing, RESULT_OK and the echoed type are checked on every exit, by Back or by the up
        // arrow.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(type, shadow.getResultIntent().getIntExtra(ItemsSelectionActivity.KEY_TYPE, -1));
        return shadow.getResultIntent();
    }

    @Test
    public void singleChoiceReturnsTheCheckedGenderOnTheToolbarsUpArrow() {
        // "female" maps to the second row, "Woman", which must come pre-checked.
        ListView list = open(0, new Intent().putExtra(ItemsSelectionActivity.KEY_CURRENT_GENDER, "female"));
        assertEquals("Gender", activity.<TextView>findViewById(R.id.tvTitle).getText().toString());
        assertEquals("Woman", list.getItemAtPosition(1));
        assertTrue(list.isItemChecked(1));

        // Tapping row 0 replaces the single choice, so "male" is returned.
        tap(list, 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("male", result(0).getStringExtra(ItemsSelectionActivity.KEY_NEW_GENDER));
    }

    @Test
    public void distanceNoLimitRowReturnsNull() {
        // A current distance of 50 checks row 1 of the four rows.
        ListView list = open(4, new Intent().putExtra(ItemsSelectionActivity.KEY_CURRENT_LOOKING_FOR_DISTANCE, 50));
        assertEquals(4, list.getCount());
        assertTrue(list.isItemChecked(1));

        // The last row is "no limit"; it comes back as a key that is present but holds null.
        tap(list, 3);
        Intent result = back(4);
        assertTrue(result.hasExtra(ItemsSelectionActivity.KEY_NEW_LOOKING_FOR_DISTANCE));
        assertNull(result.getExtras().get(ItemsSelectionActivity.KEY_NEW_LOOKING_FOR_DISTANCE));

        // No current distance is "no limit": that row comes ticked and goes back as it was
        assertTrue(open(4, new Intent()).isItemChecked(3));
        assertNull(back(4).getExtras().get(ItemsSelectionActivity.KEY_NEW_LOOKING_FOR_DISTANCE));
    }

    @Test
    public void countriesCountOnlyWhileTheLastRowIsChecked() {
        // With "US" current, row 0 and the last row, row 4, come pre-checked; that last row gates
        // the list.
        ListView list = open(5, new Intent().putStringArrayListExtra(
                ItemsSelectionActivity.KEY_CURRENT_LOOKING_FOR_COUNTRIES, new ArrayList<>(Arrays.asList("US"))));
        assertEquals("Canada", list.getItemAtPosition(1));
        assertEquals(5, list.getCount());
        assertTrue(list.isItemChecked(0) && list.isItemChecked(4));

        // Row 3 adds "NG". The result keeps row order, so it is US then NG.
        tap(list, 3);
        assertEquals(Arrays.asList("US", "NG"),
                back(5).getStringArrayListExtra(ItemsSelectionActivity.KEY_NEW_LOOKING_FOR_COUNTRIES));
    }

    @Test
    public void countriesWithSelectAllHaveNoGateRow() {
        // With select-all allowed there are only the four country rows and no gate row.
        ListView list = open(5, new Intent().putExtra(ItemsSelectionActivity.KEY_ALLOW_SELECT_ALL, true));
        assertEquals(4, list.getCount());

        for (int i = 0; i < 4; i++) {
            tap(list, i);
        }
        // All four rows tapped give the countries in row order.
        assertEquals(Arrays.asList("US", "CA", "GB", "NG"),
                back(5).getStringArrayListExtra(ItemsSelectionActivity.KEY_NEW_LOOKING_FOR_COUNTRIES));
    }

    @Test
    public void languagesReturnTheCheckedSupportedLanguages() {
        ListView list = open(7, new Intent().putStringArrayListExtra(
                ItemsSelectionActivity.KEY_CURRENT_USER_SPEAK_LANGUAGES, new ArrayList<>(Arrays.asList("en"))));
        // "en" is current, so row 0 is checked; row 1 shows French under its own name.
        assertEquals("Français", list.getItemAtPosition(1));

        tap(list, 1);
        // Tapping row 1 adds "fr" after the current "en".
        assertEquals(Arrays.asList("en", "fr"),
                back(7).getStringArrayListExtra(ItemsSelectionActivity.KEY_NEW_USER_SPEAK_LANGUAGES));
    }
}
