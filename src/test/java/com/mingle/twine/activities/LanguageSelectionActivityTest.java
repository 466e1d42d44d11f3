/*
 * Checks how LanguageSelectionActivity saves a new language. saveFrench opens the screen, confirms
 * English is ticked, picks French and taps Save. When signed in, the server must store the
 * language before the phone switches and restarts its screens; a refused save leaves everything as
 * it was. Signed out, only the phone changes. The server is reset to the seed before each test, so
 * user 1's stored language starts as "en".
 */
package com.mingle.twine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.utils.LanguageUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {
    private StandInServer server;
    private TwineApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = TwineApplication.getInstance();
    }

    /** Opens the screen, checks that the current language is ticked, picks French and taps Save. */
    private void saveFrench() {
        // Idling after setup lets the list fill and tick the current language before it is read.
        LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listLanguages);
        // getView builds row 0 directly from the adapter, so its text can be read without the list
        // being laid out.
        TextView firstRow = list.getAdapter().getView(0, null, list).findViewById(R.id.tvContent);
        assertEquals("English", firstRow.getText().toString());
        assertTrue(list.isItemChecked(0));

        list.performItemClick(null, 1, 1);
        assertTrue(list.isItemChecked(1));
        activity.findViewById(R.id.btnSave).performClick();
    }

    private String storedLanguage() {
        return server.user(1).get("language_preference").getAsString();
    }

    private void assertScreensReloaded() {
        // A saved language restarts MainActivity with CLEAR_TASK, so every open screen is rebuilt
        // in the new language.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signedInSaveIsStoredOnTheServerThenAppliedOnThePhone() throws Exception {
        StandIn.signIn(1);
        saveFrench();
        // The switch on the phone only happens after the server answers, so the test waits for it.
        StandIn.await(() -> "fr".equals(LanguageUtils.getCurrentLanguage(app)));

        assertEquals("fr", storedLanguage());
        // The save also sends this phone's device id to the server.
        assertEquals(PreferenceStore.getInstance().getDeviceId(app), server.user(1).get("device_id").getAsString());
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertScreensReloaded();
    }

    @Test
    public void saveTheServerRefusesLeavesTheLanguage() throws Exception {
        StandIn.signIn(1);
        // The saved user stays, but the server refuses this token.
        PreferenceStore.getInstance().setAuthToken(app, "stale");
        saveFrench();
        // The dialog opens at once on Save and closes when the refusal comes back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("en", LanguageUtils.getCurrentLanguage(app));
        assertEquals("en", storedLanguage());
        // No restart is started when the server refuses.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutUserTheLanguageChangesOnThePhoneOnly() {
        saveFrench();

        assertEquals("fr", LanguageUtils.getCurrentLanguage(app));
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Nobody is signed in, so nothing is sent and the server keeps "en".
        assertEquals("en", storedLanguage());
        assertScreensReloaded();

        // a new start of the app applies the saved language again
        app.updateLanguage("en");
        // onCreate applies the saved "fr" again, overriding the "en" set just before.
        app.onCreate();
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }
}
