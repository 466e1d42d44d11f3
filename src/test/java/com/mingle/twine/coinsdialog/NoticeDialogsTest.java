/*
 * Shows three small notice dialogs on a resumed MainActivity's fragment manager and clicks their
 * buttons. Each test checks that the dialog closes. Where the dialog has a listener, the test also
 * checks whether the listener ran before or after the dialog went away. The set-password
 * confirmation calls its listener while still showing; the forgot-email notice dismisses first and
 * then calls it.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The set-password confirmation, the screenshot how-to and the forgot-email notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest {
    private FragmentManager fragmentManager;
    /**
     * Each listener call adds one line, so a second call would make the equality checks fail.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        fragmentManager = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
    }

    /**
     * Every dialog uses the tag notice, and the idle runs the show transaction so that getDialog()
     * works afterwards.
     */
    private void show(DialogFragment dialog) {
        dialog.show(fragmentManager, "notice");
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The idle lets the dismissal transaction run, so isAdded reflects the click.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void setPasswordConfirmCallsTheListenerWhileShowingThenCloses() {
        SetPasswordConfirmDialog dialog = SetPasswordConfirmDialog.newInstance();
        // The lambda reads dialog.getDialog() at call time, so the recorded text tells whether the
        // dialog was still showing when the listener ran.
        dialog.setListener(() -> calls.add("confirmed, showing " + dialog.getDialog().isShowing()));
        show(dialog);

        click(dialog, R.id.btnConfirm);

        assertEquals(List.of("confirmed, showing true"), calls);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void screenshotHowToClosesWithItsCloseButton() {
        ScreenshotHowToDialog dialog = new ScreenshotHowToDialog();
        show(dialog);

        click(dialog, R.id.btnClose);

        assertFalse(dialog.isAdded());
    }

    @Test
    public void forgotEmailSentClosesThenCallsTheListener() {
        ForgotEmailSentDialog dialog = new ForgotEmailSentDialog();
        dialog.setListener(() -> calls.add("confirmed, showing " + dialog.getDialog().isShowing()));
        show(dialog);

        click(dialog, R.id.btnOk);

        // This is false here, against true for the password confirmation, which shows that this
        // dialog dismisses before calling its listener.
        assertEquals(List.of("confirmed, showing false"), calls);
        assertFalse(dialog.isAdded());
    }
}
