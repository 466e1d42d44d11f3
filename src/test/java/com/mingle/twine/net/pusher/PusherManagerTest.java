/*
 * Drives PusherManager through a Pusher server obtained from StandIn and observes the app through
 * the EventBus, the current user and any dialogs shown. Each test opens MainActivity signed in as
 * user 1 and waits until both channels are subscribed. It then publishes events on the user's
 * channel and waits for the matching bus events before checking the state. tearDown unregisters
 * from the bus and waits for a full disconnect, so each test begins with the connection closed.
 */
package com.mingle.twine.net.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;

import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.eventbus.ReceivedCharmEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.utils.FeedManager;
import com.pusher.client.connection.ConnectionState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.PusherServer;

@RunWith(RobolectricTestRunner.class)
public class PusherManagerTest {
    private static final String USER_CHANNEL = "user_1";
    private PusherServer pusher;
    /**
     * Events may be posted from the Pusher client's thread while the test thread streams over the
     * list, so a copy-on-write list lets reads and appends overlap.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        pusher = StandIn.server().pusher();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Disconnecting and waiting for DISCONNECTED means the next test does not meet a
        // connection that is still closing.
        PusherManager pusherManager = PusherManager.getInstance(TwineApplication.getInstance());
        pusherManager.disconnect();
        StandIn.await(() -> pusherManager.getPusher().getConnection().getState() == ConnectionState.DISCONNECTED);
    }

    /**
     * EventBus delivers subclasses to superclass subscribers by default, so subscribing to Object
     * records every event that is posted.
     */
    @Subscribe
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    private long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    /** Signs in and opens the app, which subscribes; waits until the stand-in has the subscriptions. */
    private MainActivity openAppSignedIn() throws InterruptedException {
        StandIn.signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the subscriptions ensures that later publishes reach a channel the client is
        // actually listening on.
        StandIn.await(() -> pusher.subscriptionCount(USER_CHANNEL) == 1 && pusher.subscriptionCount("channel_blackpeoplemingle") == 1);
        return activity;
    }

    @Test
    public void appSubscribesToTheSignedInUsersChannelAndTheChannelSettings() throws Exception {
        openAppSignedIn();

        assertEquals(ConnectionState.CONNECTED,
                PusherManager.getInstance(TwineApplication.getInstance()).getPusher().getConnection().getState());
        // Only the signed-in user's channel is subscribed, never another user's.
        assertEquals(0, pusher.subscriptionCount("user_2"));
    }

    @Test
    public void creditNotificationUpdatesTheUsersCredits() throws Exception {
        openAppSignedIn();
        pusher.publish(USER_CHANNEL, "system_user_notification",
                "{\"message\":\"You got 50 credits\",\"extra_info\":{\"type\":\"credit\",\"credits\":150}}");

        // Waits for the bus event before reading the user. The credits are set from the extra_info
        // value (150), not from the amount in the message text.
        StandIn.await(() -> count(UserCreditsUpdatedEvent.class) == 1);
        assertEquals(150, UserDataManager.getInstance().getCurrentUser().getCredits());
    }

    @Test
    public void hiIsStoredInTheDatabaseAndPosted() throws Exception {
        openAppSignedIn();
        pusher.publish(USER_CHANNEL, "system_user_notification", "{\"message\":\"Bob said hi\",\"extra_info\":{\"type\":\"hi\","
                + "\"hi_user_id\":2,\"hi_user_name\":\"Bob\",\"hi_user_avatar\":\"http://127.0.0.1/bob.png\",\"notification_count\":1}}");

        StandIn.await(() -> count(ReceivedHiEvent.class) == 1);
        ReceivedHiEvent hi = (ReceivedHiEvent) events.stream().filter(ReceivedHiEvent.class::isInstance).findFirst().get();
        assertEquals(2, hi.getUserId());
        assertEquals("Bob said hi", hi.getMessage());
        // The new hi notification comes first in the feed, and its id matches the one carried by
        // the posted event.
        Notification stored = FeedManager.getInstance().getNotifications().get(0);
        assertEquals(hi.getNotificationId().longValue(), stored.getId());
        assertEquals("Bob said hi", stored.getMessage());
        assertEquals("Bob", ((Notification.HiInfo) stored.getInfo()).getUserName());
    }

    @Test
    public void newCharmRaisesTheUnreadCountOnceEvenWhenPushedTwice() throws Exception {
        openAppSignedIn();
        int unread = UserDataManager.getInstance().getCurrentUser().getUnreadCharmsCount();

        pusher.publish(USER_CHANNEL, "charm_received", "{\"id\":7}");
        StandIn.await(() -> count(ReceivedCharmEvent.class) == 1 && count(UnreadCharmsCountChangedEvent.class) == 1);
        // The same charm id (7) is pushed a second time.
        pusher.publish(USER_CHANNEL, "charm_received", "{\"id\":7}");
        // Waiting for the second ReceivedCharmEvent makes sure the duplicate was fully handled
        // before the unread count is checked.
        StandIn.await(() -> count(ReceivedCharmEvent.class) == 2);

        assertEquals(unread + 1, UserDataManager.getInstance().getCurrentUser().getUnreadCharmsCount());
        assertEquals(1, count(UnreadCharmsCountChangedEvent.class));
    }

    @Test
    public void systemMessageShowsOverTheSignedInAppUnlessSilent() throws Exception {
        MainActivity activity = openAppSignedIn();
        // The silent message is published first. The assertion below expects only the second
        // message to appear as a dialog.
        pusher.publish(USER_CHANNEL, "system_user_notification",
                "{\"message\":\"Quiet\",\"silent_notification\":\"true\",\"extra_info\":{\"type\":\"push_system\"}}");
        pusher.publish(USER_CHANNEL, "system_user_notification",
                "{\"message\":\"Sale starts now\",\"extra_info\":{\"type\":\"push_system\"}}");

        StandIn.await(() -> !shownMessages(activity).isEmpty());
        assertEquals(List.of("Sale starts now"), shownMessages(activity));
    }

    /** The messages of the alert dialogs shown over this screen (earlier tests' screens stay resumed). */
    private static List<String> shownMessages(MainActivity activity) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity)
                .map(dialog -> String.valueOf(shadowOf((AlertDialog) dialog).getMessage())).collect(Collectors.toList());
    }

    @Test
    public void droppedConnectionReconnectsAndSubscribesAgain() throws Exception {
        openAppSignedIn();
        int connections = pusher.connectionCount();

        // Dropping the connection clears the server's subscriptions at once, as the next assertion
        // shows.
        pusher.dropConnections();

        assertEquals(0, pusher.subscriptionCount(USER_CHANNEL));
        // Reconnecting shows up as a new connection, and the client has to subscribe again on it.
        StandIn.await(() -> pusher.connectionCount() > connections && pusher.subscriptionCount(USER_CHANNEL) == 1);
        assertTrue(PusherManager.getInstance(TwineApplication.getInstance()).getPusher().getConnection().getState() == ConnectionState.CONNECTED);
    }
}
