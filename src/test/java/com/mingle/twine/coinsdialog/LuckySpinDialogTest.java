/*
 * Opens LuckySpinDialog for user 1 against the StandIn server and follows the spin flow. When the
 * spin time has come, the wheel loads six labels and the point count. A spin lands on the slot the
 * server picked, claims it, shows a RewardDialogFragment and counts down to the next spin time
 * taken from the server user. A claim the server refuses shows its message in an alert whose OK
 * closes the wheel. With a spin time two hours ahead, only the countdown runs, and help schedules
 * an alarm for that time.
 */
package com.mingle.twine.coinsdialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.StandIn;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.views.customviews.SpinView;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LuckySpinDialogTest {
    private StandInServer server;
    private MainActivity activity;
    private LuckySpinDialog dialog;
    private Dialog window;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        // The tests call open() themselves rather than in setUp, so the third test can change the
        // server user before the wheel loads.
        server = StandIn.server();
    }

    /** Signs in the seed user 1 (whose spin time has come, unless changed) and opens the wheel. */
    private void open() {
        // Signing in before MainActivity is built means the wheel loads user 1's data.
        StandIn.signIn(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is created with its no-argument constructor; the idle after show() attaches
        // it, so getDialog() returns its window.
        dialog = new LuckySpinDialog();
        dialog.show(activity.getSupportFragmentManager(), "lucky_spin");
        shadowOf(getMainLooper()).idle();
        window = dialog.getDialog();
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void spinLandsOnTheServersRewardClaimsItShowsItAndCountsDownToTheNextSpin() throws Exception {
        open();
        SpinView wheel = window.findViewById(R.id.imgSpin);
        // The spin button turns enabled asynchronously once the wheel is ready, so every click
        // below waits for it first.
        StandIn.await(() -> window.findViewById(R.id.btnSpin).isEnabled());
        assertEquals(List.of("10 coins", "1 point", "20 coins", "2 points", "50 coins", "5 points"), wheel.getResultString());
        assertEquals("3", text(R.id.tvPoint));
        // The click waits until the app has subscribed to user_1 on the server's pusher, so a push
        // the spin triggers is not sent before a listener exists.
        StandIn.await(() -> server.pusher().subscriptionCount("user_1") > 0);

        window.findViewById(R.id.btnSpin).performClick();
        StandIn.await(() -> !text(R.id.tvNextSpin).isEmpty());
        // The next spin time written on the server by the claim must also reach the current user
        // held by UserDataManager.
        String nextSpin = server.user(1).get("next_lucky_spin_time_utc").getAsString();
        StandIn.await(() -> nextSpin.equals(UserDataManager.getInstance().getCurrentUser().getNextLuckySpinTimeUtc()));

        // The first lucky_spins record is the one this spin created, and its index is the slot the
        // server chose.
        JsonObject spin = server.state().getAsJsonArray("lucky_spins").get(0).getAsJsonObject();
        int index = spin.get("index").getAsInt();
        // the wheel runs the labels the other way round: the server's slot k is the wheel's slot count - 1 - k
        assertEquals(6 - 1 - index, wheel.getCurrentIndex());
        // Each of the six slots spans 60 degrees, and wheel slot i rests at 360 minus 60 times i,
        // taken mod 360. For example, server index 2 gives wheel index 3 and 180 degrees, while
        // wheel index 0 gives 360, which is 0 mod 360.
        assertEquals((360 - wheel.getCurrentIndex() * 60) % 360, Math.round(wheel.getCurrentPosition()) % 360);
        assertEquals(SpinView.State.IDLE, wheel.getState());
        assertTrue(spin.get("claimed").getAsBoolean());
        // The next spin is about 24 hours out, so the hours read 23 or 24 depending on the seconds
        // that have passed; the first argument is only the failure message.
        assertTrue(text(R.id.tvNextSpin), text(R.id.tvNextSpin).matches("Next spin in 2[34]:\\d\\d:\\d\\d"));
        RewardDialogFragment reward = (RewardDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RewardDialogFragment.class.getName());
        assertNotNull(reward);
        assertEquals("You won 1 lucky points.", shadowOf((AlertDialog) reward.getDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedClaimShowsTheServersMessageAndItsOkClosesTheWheel() throws Exception {
        open();
        StandIn.await(() -> window.findViewById(R.id.btnSpin).isEnabled());
        // the spin is claimed elsewhere first, so the dialog's claim is the second one
        server.state().getAsJsonArray("lucky_spins").get(0).getAsJsonObject().addProperty("claimed", true);

        window.findViewById(R.id.btnSpin).performClick();
        // The refusal arrives asynchronously from the server, so the test waits for the alert
        // instead of idling once.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This lucky spin has already been claimed", shadowOf(alert).getMessage().toString());
        // A refused claim shows no reward dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RewardDialogFragment.class.getName()));
        // OK on the alert also dismisses the wheel, which the idle lets complete.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void beforeTheSpinTimeOnlyTheCountdownRunsAndHelpSetsTheReminderForThatTime() throws Exception {
        // The time is two hours ahead and cut to whole seconds, so the ISO string stored on the
        // server matches this Instant exactly.
        Instant spinTime = Instant.now().plus(2, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        server.user(1).addProperty("next_lucky_spin_time_utc", spinTime.toString());
        open();

        StandIn.await(() -> !text(R.id.tvNextSpin).isEmpty());
        // Two hours minus the few moments already elapsed leave the countdown at 01:59 and some
        // seconds.
        assertTrue(text(R.id.tvNextSpin), text(R.id.tvNextSpin).matches("Next spin in 01:59:\\d\\d"));
        assertFalse(window.findViewById(R.id.btnSpin).isEnabled());
        // There is no lucky_spins key, so nothing was spun or claimed before the spin time.
        assertFalse(server.state().has("lucky_spins"));

        window.findViewById(R.id.btnHelp).performClick();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set for the spin time, to within 1000 ms.
        assertEquals(spinTime.toEpochMilli(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 1000);
    }
}
