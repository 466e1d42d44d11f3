/*
 * Checks ConversationManager end to end against the test server from StandIn, with Alice's manager
 * started the way the app starts it. setUp resets the server to its seed, drops the manager
 * singleton, signs in app user 1 and starts the inbox. It then waits for the first load to finish
 * and empties the event log, so each test sees only what its own calls cause. Inbox events posted
 * on the default EventBus collect in events, and Rx errors that nothing handled collect in errors.
 * Tests move work forward with StandIn.await, which idles the main looper until a condition holds.
 * A second manager for Bob runs over its own database and push channel.
 */
package com.mingle.inbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.JsonObject;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxPhoto;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.inbox.model.eventbus.net.InboxBaseEvent;
import com.mingle.inbox.model.eventbus.net.InboxBlockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxCanSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetAllOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Alice (app user 1, inbox user 101) is signed in on this phone and her inbox is the app's; Bob
 * (inbox user 102) gets a second ConversationManager where a test needs him, as on his own phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationManagerTest {
    /**
     * Every InboxBaseEvent the bus delivers, in order of arrival. It is copy-on-write so the test
     * thread can stream over it while handlers add to it on whichever thread posted.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /** Rx errors no subscriber handled (on a phone they crash the app). */
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    /**
     * The same server object on every run; setUp only resets it to the seed.
     */
    private StandInServer server;
    private ConversationManager alice;
    /**
     * Stays null unless the test calls startBob; tearDown checks for that before clearing it.
     */
    private ConversationManager bob;
    /** Held here: the manager keeps only a weak reference to its context. */
    private Context bobPhone;

    /**
     * Starts the server once per class; each later StandIn.server() call resets it to the seed
     * instead of starting another.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Unhandled Rx errors are recorded instead of crashing; refreshWhileOfflineDoesNotCrash
        // and failedPhotoUploadIsReportedAsAnUploadFailure require this list to stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Drops the singleton before anything else, so the inbox started below is a new manager
        // and not one left over from another test.
        newProcess();
        StandIn.signIn(1);
        // Registered before startInbox so the first load's InboxGetAllOlderConversationsEvent is
        // recorded; registering later would let the await below time out.
        EventBus.getDefault().register(this);
        TwineApplication.getInstance().startInbox();
        alice = TwineApplication.getInstance().getInboxService();
        // the inbox's first load (cache, then the server's pages) ends first, so it cannot undo what a test does
        StandIn.await(() -> events.stream().anyMatch(InboxGetAllOlderConversationsEvent.class::isInstance));
        // Empties the log so that has() and the findFirst lookups only match events caused by the
        // test body.
        events.clear();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The default EventBus outlives the test, so any subscriber left on it would also receive
        // the next test's events.
        EventBus.getDefault().unregister(TwineApplication.getInstance());
        alice.clear();
        if (bob != null) {
            bob.clear();
        }
        // Drops the singleton again, so no manager from this test is reused by the next one.
        newProcess();
        // Passing null restores RxJava's default handling of undelivered errors.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void firstMessageReachesTheReceiverByPushAndTheReplyReachesTheSender() throws Exception {
        startBob();
        // 102 is Bob's inbox user id. The new conversation only reaches Bob by push, so startBob
        // must have subscribed him first.
        alice.sendMessage(message("Hi Bob"), 102, "Bob");
        // Bob has no conversations before this, so a count of 1 with 1 unread is exactly Alice's
        // first message.
        StandIn.await(() -> bob.getConversations().size() == 1 && bob.getUnreadCount() == 1);

        InboxConversation atBob = bob.getConversations().get(0);
        bob.sendReply(atBob, message("Hi Alice"));
        StandIn.await(() -> alice.getConversationById(atBob.getId()) != null);
        // Alice pulls the conversation's newest messages; the check below expects both texts,
        // oldest first.
        alice.fetchLatestMessages(atBob.getId());

        StandIn.await(() -> texts(alice.getConversationById(atBob.getId())).equals(List.of("Hi Bob", "Hi Alice")));
    }

    @Test
    public void conversationMembersGetTheirProfilesFromTheAppApi() throws Exception {
        InboxConversation conversation = aliceWritesToBob();

        // The partner's profile arrives from a separate request, so the test waits for its name;
        // the own user is asserted at once.
        StandIn.await(() -> "Bob".equals(alice.getPartnerUser(conversation).getName()));
        assertEquals("Alice", alice.getOwnUser(conversation).getName());
    }

    @Test
    public void seenConversationUpdatesTheSeenTimeOnTheOtherPhone() throws Exception {
        startBob();
        InboxConversation atAlice = aliceWritesToBob();
        StandIn.await(() -> bob.getConversationById(atAlice.getId()) != null);

        // Bob marks the conversation as seen on his own manager; the await below waits for Alice's
        // copy to show his seen time.
        bob.markConversationAsSeen(bob.getConversationById(atAlice.getId()));

        StandIn.await(() -> alice.getConversationById(atAlice.getId()).getSeenAt(alice.getPartnerUser(atAlice)) != null);
        // The server keeps a seen map keyed by inbox user id, so "102" holds Bob's seen time. The
        // phone must store exactly that string.
        JsonObject seen = server.state().getAsJsonArray("inbox_conversations").get(0).getAsJsonObject().getAsJsonObject("seen");
        assertEquals(seen.get("102").getAsString(), atAlice.getSeenAt(alice.getPartnerUser(atAlice)));
    }

    @Test
    public void deletedConversationIsGoneFromThePhoneAndItsCache() throws Exception {
        InboxConversation conversation = aliceWritesToBob();

        alice.deleteConversation(conversation.getId());

        StandIn.await(() -> alice.getConversations().isEmpty() && alice.getConversationById(conversation.getId()) == null);
    }

    @Test
    public void blockingRemovesTheConversationAndMessagingIsRefused() throws Exception {
        InboxConversation conversation = aliceWritesToBob();

        // Arguments are app user 1 (Alice) and inbox user 102 (Bob).
        alice.blockUser(1, 102);
        StandIn.await(() -> alice.getConversations().isEmpty() && has(InboxBlockUserEvent.class, "success"));
        // Asked only after the block succeeded, so the answer reflects the block.
        alice.checkCanSendMessage(1, 102);

        StandIn.await(() -> events.stream().anyMatch(e -> e instanceof InboxCanSendMessageEvent));
        InboxCanSendMessageEvent answer = (InboxCanSendMessageEvent) events.stream()
                .filter(e -> e instanceof InboxCanSendMessageEvent).findFirst().get();
        // A refused send carries both the flag and the reason "blocked".
        assertFalse(answer.getResponse().isCanSend());
        assertEquals("blocked", answer.getResponse().getReason());
    }

    @Test
    public void failedBlockIsReportedAsABlockFailure() throws Exception {
        // A token the server rejects makes the block request fail.
        alice.setAccessToken("not-her-token");

        alice.blockUser(1, 102);

        StandIn.await(() -> has(InboxBlockUserEvent.class, "failed"));
        // A failed block must come back as a block event with status "failed", never as an unblock
        // event.
        assertFalse(events.stream().anyMatch(e -> e instanceof InboxUnblockUserEvent));
    }

    @Test
    public void conversationWhoseFetchFailedIsFetchedAgainOnTheNextMessage() throws Exception {
        startBob();
        alice.setAccessToken("not-her-token"); // her phone's fetch of Bob's new conversation fails on every retry
        bob.sendMessage(message("Hi Alice"), 101, "Alice");
        // The failed fetch shows up as a NewConversationEvent with status "failed".
        StandIn.await(() -> has(NewConversationEvent.class, "failed"));

        // Alice's real token again, the same one the offline test passes to init.
        alice.setAccessToken("token-1");
        // A later message in the same conversation must start a new fetch of it, which now
        // succeeds.
        bob.sendMessage(message("Still there?"), 101, "Alice");

        StandIn.await(() -> alice.findConversationByUserId(102) != null);
    }

    @Test
    public void membersWhoJoinOrLeaveAreUpdatedOnThePhone() throws Exception {
        int id = aliceWritesToBob().getId();

        // Bob changes the membership directly on the server; Alice's phone must pick up each
        // change without any call from the test.
        bobChangesMember(id, "POST", 104);
        StandIn.await(() -> alice.getConversationUserIds(id).contains(104));
        bobChangesMember(id, "DELETE", 104);
        StandIn.await(() -> !alice.getConversationUserIds(id).contains(104));
    }

    @Test
    public void refreshWhileOfflineDoesNotCrash() throws Exception {
        InboxConversation conversation = aliceWritesToBob();
        // Clears the manager and waits until the conversation is on the phone again, so the
        // offline refresh below starts from it.
        alice.clear();
        StandIn.await(() -> alice.getConversationById(conversation.getId()) != null);

        // the app starts offline: its cached conversation is refreshed from a port nothing listens on
        alice.init(InboxCredentials.APP_ID, "device-1", 101, "en", "http://127.0.0.1:1/", new ArrayList<>(), "token-1");
        // Port 1 refuses connections, so the refresh fails and is reported as a "failed"
        // InboxGetAllOlderConversationsEvent.
        StandIn.await(() -> has(InboxGetAllOlderConversationsEvent.class, "failed"));
        // A second request to the same unreachable server; its answer must also come back as an
        // event.
        alice.checkCanSendMessage(1, 102);
        StandIn.await(() -> events.stream().anyMatch(InboxCanSendMessageEvent.class::isInstance));

        // Both network failures must arrive as events and none as an unhandled Rx error.
        assertEquals(List.of(), errors);
    }

    @Test
    public void photoMessageIsUploadedBeforeItIsBroadcast() throws Exception {
        startBob();
        InboxConversation conversation = aliceWritesToBob();
        StandIn.await(() -> bob.getConversationById(conversation.getId()) != null);
        // A three-byte temp file is enough, since only storing and naming the upload is checked.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        InboxMessage message = new InboxMessage();
        InboxPhoto content = new InboxPhoto();
        content.setFileName("photo-1.jpg");
        message.setPhoto(content);
        // The InboxPhoto gives the name the upload is stored under; the photo path gives the local
        // file to send.
        message.setPhotoPath(photo.getAbsolutePath());

        alice.sendReply(conversation, message);

        // The stand-in refuses to broadcast a message whose media is not stored yet.
        StandIn.await(() -> bob.getConversationById(conversation.getId()).getMessages().stream()
                .anyMatch(m -> m.getPhoto() != null && "photo-1.jpg".equals(m.getPhoto().getFileName())));
        assertTrue(server.state().getAsJsonObject("inbox_media").has("inbox/conversation_" + conversation.getId() + "/user_101/photo-1.jpg"));
    }

    @Test
    public void failedPhotoUploadIsReportedAsAnUploadFailure() throws Exception {
        InboxConversation conversation = aliceWritesToBob();
        InboxMessage message = new InboxMessage();
        message.setPhotoPath("photo.jpg"); // without its InboxPhoto the upload throws

        alice.sendReply(conversation, message);

        // A failing upload must be reported as an InboxUploadPhotosEvent with status "failed".
        StandIn.await(() -> has(InboxUploadPhotosEvent.class, "failed"));
        assertEquals(List.of(), errors);
    }

    @Test
    public void conversationSurvivesANewManagerOverTheSameCache() throws Exception {
        InboxConversation conversation = aliceWritesToBob();

        // Only the singleton is dropped; the cache stays, so the new manager starts from what
        // Alice's phone stored.
        newProcess();
        ConversationManager restarted = TwineApplication.getInstance().getInboxService();

        StandIn.await(() -> restarted.getConversationById(conversation.getId()) != null);
        // Only Alice's first message exists, so the reloaded conversation holds exactly that text.
        assertEquals(List.of("Hi Bob"), texts(restarted.getConversationById(conversation.getId())));
    }

    /** Every inbox event the manager posts (EventBus hands subclasses to this handler too). */
    @Subscribe
    public void onInboxEvent(InboxBaseEvent event) {
        // Runs on the thread that posted the event.
        events.add(event);
    }

    private boolean has(Class<?> type, String status) {
        // Matches on the event's class and its status string; for example ("failed") matches a
        // failed block but not a successful one.
        return events.stream().anyMatch(e -> type.isInstance(e) && status.equals(((InboxBaseEvent) e).getStatus()));
    }

    /** Alice's first message to Bob; returns the conversation once her phone has it. */
    private InboxConversation aliceWritesToBob() throws InterruptedException {
        alice.sendMessage(message("Hi Bob"), 102, "Bob");
        // The conversation appears only after the send's round trip, so the test waits before
        // looking it up.
        StandIn.await(() -> alice.findConversationByUserId(102) != null);
        return alice.findConversationByUserId(102);
    }

    /** Bob adds (POST) or removes (DELETE) an inbox user as a member of the conversation. */
    private void bobChangesMember(int conversationId, String method, int inboxUserId) throws Exception {
        // Acts as Bob through user_id=102 with his token-2, bypassing both managers.
        HttpURLConnection request = (HttpURLConnection) new URL(server.url() + "/inbox/conversations/" + conversationId
                + "/users/" + inboxUserId + "?user_id=102&access_token=token-2").openConnection();
        request.setRequestMethod(method);
        // Anything but HTTP 200 fails the test at once instead of leaving a later await to time
        // out.
        assertEquals(200, request.getResponseCode());
    }

    /** Bob's phone: his own ConversationManager and database, connected and subscribed to his channel. */
    private void startBob() throws Exception {
        // Bob's databases get a "bob-" prefix, so a database named X is stored as bob-X and never
        // shares a file with Alice's.
        bobPhone = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("bob-" + name);
            }
        };
        // The constructor is private, so it is reached by reflection; its signature is a Context
        // followed by eight strings.
        Constructor<ConversationManager> constructor = ConversationManager.class.getDeclaredConstructor(Context.class,
                String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
        constructor.setAccessible(true);
        bob = constructor.newInstance(bobPhone, InboxCredentials.APP_ID, InboxCredentials.PUSHER_APP_ID,
                InboxCredentials.PUSHER_KEY, InboxCredentials.PUSHER_SECRET, InboxCredentials.PUSHER_CLUSTER,
                InboxCredentials.LOGIN_SECRET, InboxCredentials.LOGIN_SALT, InboxCredentials.LOGIN_SHA1);
        // Bob is inbox user 102 on device-2, with his own token-2.
        bob.init(InboxCredentials.APP_ID, "device-2", 102, "en", InboxCredentials.BASE_URL, new ArrayList<>(), "token-2");
        // Waits until Bob listens on his channel, so pushes sent after startBob reach him.
        StandIn.await(() -> server.pusher().subscriptionCount("inbox_user_102") > 0);
    }

    /** As after a restart of the app's process: the next getInstance makes a new manager. */
    public static void newProcess() throws Exception {
        // Clears the private static instance field, so the next getInstance builds a new manager.
        Field instance = ConversationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static InboxMessage message(String text) {
        InboxMessage message = new InboxMessage();
        message.setText(text);
        return message;
    }

    private static List<String> texts(InboxConversation conversation) {
        // Holds the list's lock while copying it, so code that synchronizes on the same list can't
        // change it during the copy.
        synchronized (conversation.getMessages()) {
            return conversation.getMessages().stream().map(InboxMessage::getText).collect(Collectors.toList());
        }
    }
}
