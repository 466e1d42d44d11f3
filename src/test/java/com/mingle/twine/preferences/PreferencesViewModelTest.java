/*
 * Tests PreferencesViewModel, built through TestGraph, against the server record of user 3, who is
 * signed in before each test. A model reloads the user, the test changes filters through its
 * setters, and savePreferences sends them to the server. The test then checks the loading and
 * error LiveData, the stored server values, the current user and the events posted on the bus.
 * EventRecorder is registered for each test and unregistered afterwards, so it only holds events
 * from that test.
 */
package com.mingle.twine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.di.TestGraph;
import com.mingle.twine.models.eventbus.UpdateLookingForGenderEvent;
import com.mingle.twine.models.eventbus.UpdateMeetScreen;
import com.mingle.twine.utils.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesViewModelTest {
    private StandInServer server;
    private final EventRecorder events = new EventRecorder();

    /**
     * Subscribes to only the two preference-related event types, so other bus traffic does not
     * change the count of received events.
     */
    public static class EventRecorder {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onGender(UpdateLookingForGenderEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onMeet(UpdateMeetScreen event) {
            received.add(event);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.signIn(3);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private PreferencesViewModel reloadedModel() {
        PreferencesViewModel model = TestGraph.viewModel(PreferencesViewModel.class);
        // reloadUser fills the genders, age range and other LiveData from user 3 before any test
        // reads them.
        model.reloadUser();
        return model;
    }

    @Test
    public void changedFiltersAreSavedToTheServerThenTheFeedReloadsAndNoChangesRemain() throws Exception {
        PreferencesViewModel model = reloadedModel();
        assertEquals(3, model.getDisplayableGenders().getValue().getGenders().size());
        // This comparison relies on Age being equal by value. User 3's stored range is 25 to 40.
        assertEquals(new PreferencesViewModel.Age(25, 40), model.getAgeRange().getValue());

        model.setDistance(150);
        model.setGender("female");
        assertTrue(model.getHasChanges().getValue());

        model.savePreferences();
        // Loading becomes true synchronously when the save starts and turns false once the server
        // answers.
        assertTrue(model.getLoading().getValue());
        StandIn.await(() -> Boolean.FALSE.equals(model.getLoading().getValue()));

        assertEquals(150, server.user(3).get("looking_for_distance").getAsInt());
        assertEquals("female", server.user(3).get("looking_for").getAsString());
        assertEquals("female", UserDataManager.getInstance().getCurrentUser().getLookingFor());
        assertNull(model.getErrors().getValue());
        // A successful save posts two events in total, of the two recorded types.
        assertEquals(2, events.received.size());
        // After saving, the feed reloads and then holds only user 1.
        StandIn.await(() -> FeedManager.getInstance().getFeedUsers().size() == 1
                && FeedManager.getInstance().getFeedUsers().get(0).getId() == 1);

        // Setting the value just saved does not count as a change, so hasChanges compares against
        // the saved values.
        model.setDistance(150);
        assertFalse(model.getHasChanges().getValue());
    }

    @Test
    public void refusedSaveComesOutOnErrorsAndKeepsTheChange() throws Exception {
        PreferencesViewModel model = reloadedModel();
        // A stale token makes the server refuse the save with 401.
        PreferenceStore.getInstance().setAuthToken(TwineApplication.getInstance(), "stale");
        model.setDistance(50);

        model.savePreferences();
        StandIn.await(() -> model.getErrors().getValue() != null);

        assertEquals(401, ((HttpException) model.getErrors().getValue()).code());
        assertFalse(model.getLoading().getValue());
        // The server keeps user 3's earlier distance of 100. No events are posted, and the unsaved
        // change still counts as pending.
        assertEquals(100, server.user(3).get("looking_for_distance").getAsInt());
        assertTrue(events.received.isEmpty());
        assertTrue(model.getHasChanges().getValue());
    }
}
