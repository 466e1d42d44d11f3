/*
 * Shows FlagOptionDialog over a resumed MainActivity and checks its bottom sheet. The sheet opens
 * expanded. Submitting with no reason shows an error, which hides once a radio option is checked.
 * Submitting with an option checked calls the listener and removes the dialog.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlagOptionDialogTest {
    /**
     * Each listener call is stored as the index and the key joined by a space, so a call with 2
     * and monetary_scam reads "2 monetary_scam".
     */
    private final List<String> selections = new ArrayList<>();
    private FlagOptionDialog dialog;
    private Dialog sheet;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = FlagOptionDialog.newInstance((index, key) -> selections.add(index + " " + key));
        dialog.show(activity.getSupportFragmentManager(), "flag");
        // show() commits its fragment transaction asynchronously, and this idle lets it run so
        // that getDialog() below is not null.
        shadowOf(getMainLooper()).idle();
        sheet = dialog.getDialog();
    }

    @Test
    public void opensExpandedAndSubmitWithoutAReasonShowsTheErrorUntilOneIsChecked() {
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).getState());
        View error = sheet.findViewById(R.id.tvErrorNotSelected);

        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        ((RadioGroup) sheet.findViewById(R.id.groupOption)).check(R.id.radio_option_2);
        // The error becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, error.getVisibility());
        // Checking an option reports nothing by itself; only submit calls the listener.
        assertTrue(selections.isEmpty());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void submitGivesTheCheckedReasonAndCloses() {
        ((RadioGroup) sheet.findViewById(R.id.groupOption)).check(R.id.radio_option_3);
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Removing the fragment goes through a fragment transaction, which runs on this idle
        // before isAdded is checked.
        shadowOf(getMainLooper()).idle();

        // The third option gives index 2 with the key monetary_scam, so the indexes count from
        // zero.
        assertEquals(List.of("2 monetary_scam"), selections);
        assertFalse(dialog.isAdded());
    }
}
