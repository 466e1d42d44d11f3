/*
 * Checks the tooltips from TooltipFactory over a 100 by 100 view centred in MainActivity. It
 * covers each tooltip's text, whether it sits above or below its target, dismissal by the OK
 * button, and how taps are handled. Every show is followed by idling the main looper so layout
 * finishes before any screen positions are read. tap turns screen coordinates into touch events on
 * the tooltip window's decor view.
 */
package com.mingle.twine.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.widgets.Tooltip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TooltipFactoryTest {
    private MainActivity activity;
    private View target;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        target = new View(activity);
        activity.addContentView(target, new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
        // Idling lets the layout pass place the target before any tooltip measures its position.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachTooltipShowsOverItsTargetAndOkDismissesIt() {
        // Lambdas cannot assign local variables, so one-element arrays serve as counters.
        int[] onlineClicks = {0};
        checkShownAndDismissedByOk(TooltipFactory.createAutoDeleteTooltip(activity, target, null), R.string.tw_auto_delete_tooltip, true);
        checkShownAndDismissedByOk(TooltipFactory.createBlockDeleteTooltip(activity, target, null), R.string.tw_introduction_block_delete, false);
        checkShownAndDismissedByOk(TooltipFactory.createOnlineTooltip(activity, target, v -> onlineClicks[0]++),
                R.string.tw_checkout_who_online_message, true);
        // The only click in the online tooltip's check is on OK, so OK also calls that tooltip's
        // click listener, exactly once.
        assertEquals(1, onlineClicks[0]);
    }

    private void checkShownAndDismissedByOk(Tooltip tooltip, int text, boolean above) {
        tooltip.show();
        shadowOf(getMainLooper()).idle();
        TextView introduction = tooltip.findViewById(R.id.tv_introduction);
        assertEquals(activity.getString(text), introduction.getText().toString());
        // The block holding the text is the introduction view's parent, and its edges are compared
        // with the target's.
        View description = (View) introduction.getParent();
        int descriptionTop = screenY(description);
        int targetTop = screenY(target);
        // When above is true, the block's bottom must be above the target's top. Otherwise the
        // block's top must be below the target's bottom.
        assertTrue(above ? descriptionTop + description.getHeight() < targetTop : descriptionTop > targetTop + target.getHeight());

        tooltip.findViewById(R.id.btn_ok).performClick();
        assertFalse(tooltip.isShowing());
    }

    @Test
    public void aTapOnTheTargetTellsTheListenerAndATapOutsideOnlyCloses() {
        int[] told = {0};
        Tooltip tooltip = TooltipFactory.createAutoDeleteTooltip(activity, target, () -> told[0]++);
        tooltip.show();
        shadowOf(getMainLooper()).idle();
        // Screen point (1, 1) is far from the centred target, so the tap closes the tooltip
        // without telling the listener.
        tap(tooltip, 1, 1);
        assertFalse(tooltip.isShowing());
        assertEquals(0, told[0]);

        tooltip.show();
        shadowOf(getMainLooper()).idle();
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Adding 50 to the target's corner gives the centre of its 100 by 100 area, so this tap
        // lands on the target.
        tap(tooltip, at[0] + 50, at[1] + 50);
        assertFalse(tooltip.isShowing());
        assertEquals(1, told[0]);
    }

    private static int screenY(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    private static void tap(Tooltip tooltip, int screenX, int screenY) {
        View overlay = tooltip.getWindow().getDecorView();
        int[] at = new int[2];
        overlay.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Subtracting the decor view's screen position turns screen coordinates into the
        // view-local ones that dispatchTouchEvent expects. A down followed by an up at the same
        // point makes one tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX - at[0], screenY - at[1], 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, screenX - at[0], screenY - at[1], 0));
    }
}
