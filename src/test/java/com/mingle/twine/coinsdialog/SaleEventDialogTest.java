/*
 * Shows SaleEventDialog with an end date about 90 seconds ahead and checks its countdown text. The
 * primary and show-tomorrow clicks call the listeners the caller set, and neither closes the
 * dialog. Once the end time passes, even after the activity was paused, saved and stopped, the
 * dialog is removed and the dismiss listener runs.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SaleEventDialogTest {

    @Test
    public void countsDownToTheEndDateCallsTheCallersListenersAndClosesWhenTheSaleEnds() {
        // The end date is formatted as a UTC timestamp ending in a literal Z, which is the string
        // newInstance is given.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The format drops milliseconds, so the end lands between 89.5 and 90.5 seconds ahead, and
        // the countdown shows 00:01 and some seconds.
        String endDate = iso.format(new Date(System.currentTimeMillis() + 90_500));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<String> calls = new ArrayList<>();
        SaleEventDialog dialog = SaleEventDialog.newInstance("http://127.0.0.1:9/banner.png", endDate);
        dialog.setPrimaryClickListener(v -> calls.add("primary"));
        dialog.setSecondaryClickListener(v -> calls.add("show tomorrow"));
        dialog.setDismissListener(() -> calls.add("dismissed"));
        dialog.show(activity.getSupportFragmentManager(), "sale_event");
        shadowOf(getMainLooper()).idle();

        TextView countdown = dialog.getDialog().findViewById(R.id.tvCountDown);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("Sale ends in 00:01:\\d\\d"));
        dialog.getDialog().findViewById(R.id.btnPrimary).performClick();
        // A second of clock time passes between the two clicks, and the dialog must still be shown
        // afterwards.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.getDialog().findViewById(R.id.tvShowTomorrow).performClick();
        assertEquals(List.of("primary", "show tomorrow"), calls);
        assertTrue(dialog.isAdded());

        // the sale ends while the app is in the background, its state saved
        controller.pause().saveInstanceState(new Bundle()).stop();
        // 91 seconds is past the end date even at the latest it can fall, so the countdown
        // finishes while the activity is stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertFalse(dialog.isAdded());
        assertEquals(List.of("primary", "show tomorrow", "dismissed"), calls);
    }
}
