/*
 * Shows PurchaseSuccessDialog and checks its confetti. The confetti layout is empty at first,
 * holds five views after 200 ms of looper time with the choreographer paused, and is empty again
 * once close is clicked and the dialog is removed. It also checks the resource names behind two
 * fixed drawable ids.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSuccessDialogTest {

    @Test
    public void firesFiveConfettiBurstsAfter200MsAndCloseStopsThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PurchaseSuccessDialog dialog = new PurchaseSuccessDialog();
        dialog.show(activity.getSupportFragmentManager(), "purchase_success");
        shadowOf(getMainLooper()).idle();
        ViewGroup confetti = dialog.getDialog().findViewById(R.id.layoutConfetti);
        // Right after showing, no burst has been added yet.
        assertEquals(0, confetti.getChildCount());
        // animation frames follow the clock from here instead of running to their end at once
        ShadowChoreographer.setPaused(true);

        // idleFor moves the clock forward by 200 ms and runs whatever falls due, which includes
        // adding the five bursts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(5, confetti.getChildCount());
        // the confetti drawables keep the ids public.xml gives them
        assertEquals("tw_confetti_1", activity.getResources().getResourceEntryName(2131231298));
        assertEquals("tw_confetti_5", activity.getResources().getResourceEntryName(2131231302));

        dialog.getDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(getMainLooper()).idle();
        // Closing clears the confetti views as well as removing the dialog.
        assertEquals(0, confetti.getChildCount());
        assertFalse(dialog.isAdded());
    }
}
