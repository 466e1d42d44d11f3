/*
 * Keeps one in-memory list of inbox conversations for the signed-in account and keeps it in step
 * with a local ConversationCache, a Retrofit REST API (through RxJava) and realtime Pusher events.
 * Results of asynchronous work are not returned to callers; they are posted as EventBus events.
 * Network calls subscribe on the io scheduler and handle results on computation, where they merge
 * into shared state: the conversations list, unreadCount and pendingConversationIds. The order of
 * calls matters: getInstance creates the singleton, and init must run next because it sets the
 * request fields, builds the connector, connects Pusher and loads the cache. Most public entry
 * points first check for a live context and a positive userId, and post an InboxNullEvent or a
 * "null" status when either is missing. Media messages are uploaded first and only then broadcast,
 * and a message for an unknown conversation starts a fetch of that conversation, tracked by id
 * until its member profiles arrive.
 */
package com.mingle.inbox.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.crypto.HashUtils;
import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.tokenhash.ImageResizer;
import com.mingle.global.tokenhash.MediaUploader;
import com.mingle.global.tokenhash.date.DateParser;
import com.mingle.inbox.listener.PusherEventListener;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxSeenTime;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.inbox.model.eventbus.InboxLocalConversationsLoaded;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.InboxRecordExceptionEvent;
import com.mingle.inbox.model.eventbus.InboxRequestUpdateUserProfileEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxBaseEvent;
import com.mingle.inbox.model.eventbus.net.InboxBlockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxCanSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetAllOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetLatestMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetNewConversationInfoEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxMarkConversationAsSeenEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendReadFlashMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUnblockUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxConversationSeenEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageDeletedEvent;
import com.mingle.inbox.model.request.BaseRequest;
import com.mingle.inbox.model.request.DeleteMessages;
import com.mingle.inbox.model.request.GetAllOlderConversations;
import com.mingle.inbox.model.request.GetLatestMessages;
import com.mingle.inbox.model.request.GetMoreMessages;
import com.mingle.inbox.model.request.GetNewConversations;
import com.mingle.inbox.model.request.GetOlderConversations;
import com.mingle.inbox.model.request.SendMessage;
import com.mingle.inbox.model.request.UpdateConversationStatus;
import com.mingle.inbox.model.request.UpdateConversationViewedCount;
import com.mingle.inbox.model.response.GetMessagesResponse;
import com.mingle.inbox.net.RetrofitConnector;
import com.mingle.inbox.util.InboxUtils;
import com.pusher.client.connection.ConnectionState;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Process-wide singleton. getInstance builds it once from the first arguments it receives, and
 * every later call returns that same object whatever it passes. All conversation state lives in
 * the fields below and is changed from several RxJava schedulers.
 */
public class ConversationManager {
    private static ConversationManager instance;

    private RetrofitConnector connector;
    private PusherClient pusherClient;
    /**
     * The shared conversation list. It is null until getConversations or replaceConversations
     * creates it, and clear() sets it back to null. Changes are followed by
     * InboxUtils.sortConversations, and getConversationById falls back to the cache only while
     * this list is empty.
     */
    private ArrayList<InboxConversation> conversations;
    /**
     * Held weakly so the manager does not keep the context alive. The readiness guards treat a
     * cleared reference like a missing login and post an InboxNullEvent instead of making the
     * request.
     */
    private WeakReference<Context> contextRef;
    private ConversationCache cache;
    /**
     * Ids of conversations that a new message referred to but that are not stored yet, each being
     * fetched once. While an id is listed, postMessageCreated posts nothing for it. The id is
     * removed by onNewConversationFetched when it merges into a known conversation, by
     * updateUsersInConversation, or after the last failed retry.
     */
    private List<Integer> pendingConversationIds = new ArrayList<>();
    /**
     * The older-conversation cursor most recently sent by buildAllOlderConversationsRequest. It is
     * compared with the next cursor so that a repeated value ends the paging chain.
     */
    private String lastMessageCreatedAt;
    /**
     * Changed step by step with ++ and -- in many handlers and rebuilt from the list by
     * recountUnread. getUnreadCount returns it without recounting.
     */
    private int unreadCount;
    /**
     * Account id set by init. It stays 0 before init, and the guards treat any value of 0 or less
     * as not signed in. It also decides which messages count as this account's own.
     */
    private int userId;
    /**
     * language, deviceId, accessToken and appId are copied into every request object built below.
     * init sets all four; setAccessToken later replaces only the token.
     */
    private String language;
    private String deviceId;
    private String accessToken;
    private String appId;
    /**
     * Built once in the constructor. It supplies the Pusher configuration and the upload bucket
     * and keys used by the three media upload methods.
     */
    private InboxCredentials credentials;

    /**
     * Chooses the handler by which callback fired and ignores the channel and event names. An
     * empty or null payload is dropped before any parsing.
     */
    private PusherEventListener pusherListener = new PusherEventListener() {
        @Override
        public void onNewMessage(String channelName, String eventName, final String data) {
            if (!TextUtils.isEmpty(data)) {
                onNewMessagePush(data);
            }
        }

        @Override
        public void onSeen(String channelName, String eventName, final String data) {
            if (!TextUtils.isEmpty(data)) {
                onSeenPush(data);
            }
        }

        @Override
        public void onMessageDeleted(String channelName, String eventName, final String data) {
            if (!TextUtils.isEmpty(data)) {
                onMessageDeletedPush(data);
            }
        }
    };

    /**
     * Private, so instances come only from getInstance. The cache is built from the same context
     * that is stored weakly here.
     */
    private ConversationManager(Context context, String appId, String pusherAppId, String pusherKey,
                                String pusherSecret, String pusherCluster, String loginSecret,
                                String loginSalt, String loginSha1) {
        this.contextRef = new WeakReference<>(context);
        this.credentials = new InboxCredentials(appId, pusherAppId, pusherKey, pusherSecret, pusherCluster, loginSecret, loginSalt, loginSha1);
        this.cache = new ConversationCache(this.contextRef.get());
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing instance even
     * when they pass different credentials or a different context.
     */
    public static ConversationManager getInstance(Context context, String appId, String pusherAppId,
                                                  String pusherKey, String pusherSecret, String pusherCluster,
                                                  String loginSecret, String loginSalt, String loginSha1) {
        if (instance == null) {
            instance = new ConversationManager(context, appId, pusherAppId, pusherKey, pusherSecret,
                    pusherCluster, loginSecret, loginSalt, loginSha1);
        }
        return instance;
    }

    /**
     * The payload must be a JSON object with numeric conversation_id and id fields. The removal is
     * deferred to the io scheduler so the list lookup and cache write run off the Pusher callback
     * thread.
     */
    private void onMessageDeletedPush(String data) {

        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        if (jsonObject != null) {
            final int conversationId = jsonObject.get("conversation_id").getAsInt();
            final long messageId = jsonObject.get("id").getAsLong();

            Completable.fromAction(() -> removeMessageFromConversation(conversationId, messageId)).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Unknown conversation ids are ignored and post nothing. For a known conversation,
     * InboxMessageDeletedEvent is posted even when no message had that id, because
     * removeMessageById reports nothing back.
     */
    private void removeMessageFromConversation(final int conversationId, long messageId) throws Exception {
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            removeMessageById(conversation, messageId);
            InboxMessageDeletedEvent event = new InboxMessageDeletedEvent();
            event.setConversationId(conversation.getId());
            event.setMessageId(messageId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Only defers the parsing and update to the io scheduler; any parse error ends inside that
     * Completable.
     */
    private void onSeenPush(String data) {

        Completable.fromAction(() -> onConversationSeenPush(data)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Reads conversation_id, user_id and seen_at from the payload. For a known conversation it
     * updates that user's seen time, recalculates the last-seen message ids and posts
     * InboxConversationSeenEvent; unknown conversations are ignored.
     */
    private void onConversationSeenPush(String data) throws Exception {

        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        if (jsonObject != null) {
            int conversationId = jsonObject.get("conversation_id").getAsInt();
            int userId = jsonObject.get("user_id").getAsInt();
            String seenTime = jsonObject.get("seen_at").getAsString();

            InboxConversation conversation = getConversationById(conversationId);
            if (conversation != null) {
                ArrayList<InboxSeenTime> seenTimes = conversation.getSeenTimes();
                // An existing entry for the user is updated in place. If the list exists but holds
                // no entry for this user, the list is left as it is and nothing is added.
                if (seenTimes != null) {
                    for (int i = 0; i < seenTimes.size(); i++) {
                        if (seenTimes.get(i).getUserId() == userId) {
                            seenTimes.get(i).setSeenAt(seenTime);
                            break;
                        }
                    }
                } else {
                    // With no list at all, a new one is built holding only this user's entry.
                    seenTimes = new ArrayList<>();
                    InboxSeenTime userSeenTime = new InboxSeenTime();
                    userSeenTime.setUserId(userId);
                    userSeenTime.setSeenAt(seenTime);
                    seenTimes.add(userSeenTime);
                }
                conversation.setSeenTimes(seenTimes);

                updateSeenStatus(conversation);

                InboxConversationSeenEvent event = new InboxConversationSeenEvent();
                event.setConversationId(conversationId);
                event.setUserId(userId);
                event.setSeenAt(seenTime);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * For each seen-time entry whose user is among getOtherUsers, walks the messages from the end
     * back and stores in lastSeenMessageId the first own message of type 0 whose time is not after
     * that user's seen time. Example: own messages 10 at 12:00 and 11 at 12:05 with a seen time of
     * 12:03 skip 11 and store 10. When no message qualifies, the entry keeps its previous id.
     */
    public void updateSeenStatus(InboxConversation conversation) {
        if (conversation != null) {
            if (conversation.getSeenTimes() != null && conversation.getSeenTimes().size() > 0) {
                ArrayList<InboxUser> users = getOtherUsers(conversation);
                for (InboxSeenTime seenTime :
                        conversation.getSeenTimes()) {
                    for (InboxUser user :
                            users) {
                        if (seenTime.getUserId() == user.getId()) {
                            String newSeenTime = conversation.getSeenAt(user);
                            for (int i = conversation.getMessages().size() - 1; i >= 0; i--) {
                                InboxMessage message = conversation.getMessages().get(i);
                                // The > 0 test excludes messages whose creation time does not
                                // convert to a positive millisecond value. The time is compared
                                // using the seen time from conversation.getSeenAt(user), not from
                                // the loop's own entry.
                                if (message != null && message.getSender() != null && message.getSender().getId() == userId
                                        && message.getType() == 0 && DateParser.toMillis(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > 0
                                        && DateParser.toMillis(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ") <= DateParser.toMillis(newSeenTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                                    seenTime.setLastSeenMessageId(message.getId());
                                    break;
                                }
                            }
                            // Each entry can match only one user, so the search over users stops
                            // after the first match.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A payload that InboxUtils.parseMessage cannot turn into a message is dropped. The lookup
     * runs on io and the processing on computation.
     */
    private void onNewMessagePush(String data) {

        final InboxMessage inboxMessage = InboxUtils.parseMessage(data);

        if (inboxMessage != null) {
            Single.fromCallable(() -> findConversationForMessage(inboxMessage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(conversation -> processIncomingMessage(inboxMessage, conversation));

        }
    }

    /**
     * Returns an empty InboxConversation instead of null because a null from Single.fromCallable
     * ends the stream with an error. processIncomingMessage turns id 0 back into null.
     */
    private InboxConversation findConversationForMessage(InboxMessage inboxMessage) throws Exception {
        InboxConversation conversation = getConversationById(inboxMessage.getConversationId());
        if (conversation == null) {
            conversation = new InboxConversation();
        }
        return conversation;
    }

    private void processIncomingMessage(InboxMessage inboxMessage, InboxConversation conversation) throws Exception {
        // An id of 0 marks the placeholder from findConversationForMessage, meaning the
        // conversation is not stored.
        if (conversation != null && conversation.getId() == 0) {
            conversation = null;
        }

        // Messages with a sender go through handleNewMessage. Messages without one go through
        // handleConversationMessage, which also parses rename text and membership markers.
        if (inboxMessage.getSender() != null) {
            ArrayList<InboxUser> users = null;
            if (conversation != null) {
                users = conversation.getUsers();
            }
            if (users != null) {
                for (InboxUser user :
                        users) {
                    // Each match replaces the parsed sender with the conversation's own member
                    // object, so later profile updates to that member also show on this message.
                    if (user != null && user.getId() == inboxMessage.getSender().getId()) {
                        inboxMessage.setSender(user);
                    }
                }
            }
            handleNewMessage(inboxMessage, conversation);
        } else {
            handleConversationMessage(inboxMessage, conversation);
        }
    }

    /**
     * For an unknown conversation the id is queued in pendingConversationIds and fetched once.
     * While queued, postMessageCreated stays silent; updateUsersInConversation posts the created
     * event and clears the id; a fetch that fails on every retry clears the id without that event.
     */
    private void handleConversationMessage(InboxMessage inboxMessage, InboxConversation conversation) {
        if (conversation == null) {
            int conversationId = inboxMessage.getConversationId();
            // The check keeps a burst of messages for the same unknown conversation down to a
            // single fetch; eventDone is true on this path.
            if (!pendingConversationIds.contains(conversationId)) {
                pendingConversationIds.add(conversationId);
                fetchConversationById(inboxMessage.getConversationId(), true, 0);
            }
        } else {
            if (inboxMessage.getText() != null) {
                // Rename detection takes the text after the first double quote that follows the
                // phrase and drops the final character. Example: A named the conversation: "Trip"
                // gives Trip. startIndex > 0 requires some text before the phrase.
                int startIndex = inboxMessage.getText().lastIndexOf(" named the conversation: ");
                if (startIndex > 0) {
                    String subString = inboxMessage.getText().substring(startIndex);
                    String newConversationTitle = subString.substring(subString.indexOf('"') + 1, subString.length() - 1);
                    conversation.setName(newConversationTitle);
                }
            }
            // The index is -1 when the message was already present and is not inserted again.
            int insertAtIndex = insertMessage(conversation, inboxMessage);

            // Only an insert at a position above 0 raises the new-message count here.
            // handleNewMessage also counts an insert at position 0.
            if (insertAtIndex > 0) {
                conversation.setNewMessageCount(conversation.getNewMessageCount() + 1);
            }

            // A conversation marked "left" never becomes unread here. The counter and its event
            // change only when the status actually changes to unread.
            if (!"left".equalsIgnoreCase(conversation.getStatus())
                    && !InboxUtils.isUnread(conversation)) {
                conversation.setStatus("unread");
                unreadCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }

            if (cache != null) {
                cache.saveConversation(conversation);
            }

            if (!TextUtils.isEmpty(inboxMessage.getText())) {
                // Text containing any of these membership markers, in any letter case, triggers a
                // full refetch so the member list catches up with the change.
                if (inboxMessage.getText().toLowerCase().contains("JUST_INVITE_NEW_FRIENDS".toLowerCase())
                        || inboxMessage.getText().toLowerCase().contains("JUST_LEFT_CONVERSATION".toLowerCase())
                        || inboxMessage.getText().toLowerCase().contains("JUST_JOINED_CONVERSATION".toLowerCase())) {
                    fetchConversationForMessage(inboxMessage, userId, 0);
                }
            }

            // isDone is true here and false in handleNewMessage, and listeners receive that
            // difference through the event.
            postMessageCreated(inboxMessage.getConversationId(), insertAtIndex, true);
        }
    }

    /**
     * Refetches a known conversation after a membership change. A failure retries through
     * onFetchConversationError until retryCount reaches 3, which makes four attempts at most, and
     * then gives up without an event.
     */
    private void fetchConversationForMessage(final InboxMessage inboxMessage, final int userId, final int retryCount) {

        // Both guards post InboxNullEvent and make no request.
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        BaseRequest request = new BaseRequest(appId, userId, deviceId, language, accessToken);
        connector.getApi().getConversation(inboxMessage.getConversationId(), request.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(conversation -> onConversationFetched(conversation),
                        throwable -> onFetchConversationError(retryCount, inboxMessage, userId, throwable));
    }

    /**
     * Merges only into a conversation already stored with a non-zero id; any other result is
     * dropped. After the merge it re-sorts, recalculates seen status, saves and requests member
     * profiles.
     */
    private void onConversationFetched(InboxConversation conversation) throws Exception {
        InboxConversation current = getConversationById(conversation.getId());
        if (current != null && current.getId() != 0) {
            mergeConversation(current, conversation);
            InboxUtils.sortMessages(current.getMessages());
            updateSeenStatus(current);

            if (cache != null) {
                cache.saveConversation(current);
            }

            postConversationUpdated(current.getId(), false);
        }
    }

    /**
     * The error itself is dropped; only the retry count decides whether another attempt is made.
     */
    private void onFetchConversationError(int retryCount, InboxMessage inboxMessage, int userId, Throwable throwable) throws Exception {
        if (retryCount < 3) {
            fetchConversationForMessage(inboxMessage, userId, retryCount + 1);
        }
    }

    /**
     * Handles a message that has a sender, which processIncomingMessage has already checked. A
     * message from another user moves that user's seen time and the conversation's last-message
     * time, and it is the only kind that can make the conversation unread.
     */
    private void handleNewMessage(InboxMessage inboxMessage, final InboxConversation conversation) {
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        if (conversation == null) {
            int conversationId = inboxMessage.getConversationId();
            if (!pendingConversationIds.contains(conversationId)) {
                pendingConversationIds.add(conversationId);
                // eventDone false here separates this path from handleConversationMessage, which
                // passes true for the same kind of fetch.
                fetchConversationById(inboxMessage.getConversationId(), false, 0);
            }
        } else {
            boolean shouldFlagAsUnread = false;

            if (inboxMessage.getSender().getId() != userId) {
                shouldFlagAsUnread = true;

            }
            // update seen status for partner
            if (shouldFlagAsUnread) {
                ArrayList<InboxSeenTime> seenTimes = conversation.getSeenTimes();
                if (seenTimes != null) {
                    for (int i = 0; i < seenTimes.size(); i++) {
                        if (seenTimes.get(i).getUserId() == inboxMessage.getSender().getId()) {
                            // The sender's seen time is set to the message time: someone who
                            // writes a message has seen the conversation up to that moment.
                            seenTimes.get(i).setSeenAt(inboxMessage.getCreatedAt());
                            break;
                        }
                    }
                } else {
                    seenTimes = new ArrayList<>();
                    // partner has seen the message up until now
                    InboxSeenTime seenTime = new InboxSeenTime();
                    seenTime.setUserId(inboxMessage.getSender().getId());
                    seenTime.setSeenAt(inboxMessage.getCreatedAt());
                    seenTimes.add(seenTime);
                }
                conversation.setSeenTimes(seenTimes);

                updateSeenStatus(conversation);

                // Set before insertMessage, which advances this time only for messages that are
                // later still.
                conversation.setLastMessageCreatedAt(inboxMessage.getCreatedAt());
            }

            // insert message
            int insertAtIndex = insertMessage(conversation, inboxMessage);

            // Any real insert, including at position 0, counts as a new message. Only messages
            // from other users can turn the conversation unread, and the counter changes once per
            // change of status.
            if (insertAtIndex != -1) {
                conversation.setNewMessageCount(conversation.getNewMessageCount() + 1);
                if (shouldFlagAsUnread && !InboxUtils.isUnread(conversation)) {
                    conversation.setStatus("unread");
                    unreadCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
            }

            if (cache != null) {
                cache.saveConversation(conversation);
            }

            // The whole list is re-sorted because this conversation's last-message time may have
            // moved it.
            InboxUtils.sortConversations(getConversations());

            postMessageCreated(inboxMessage.getConversationId(), insertAtIndex, false);
        }
    }

    /**
     * Removes the conversation from memory and cache and always posts a success event. For an
     * unknown id the event carries a null conversation and the list is unchanged.
     */
    private void onConversationDeleted(final int conversationId) throws Exception {
        InboxConversation conversation = getConversationById(conversationId);

        getConversations().remove(conversation);

        // The counter is rebuilt from the list instead of decremented, so removing a read
        // conversation leaves it correct as well.
        recountUnread();

        // update database
        if (cache != null) {
            cache.deleteConversation(conversationId);
        }

        InboxDeleteConversationEvent event = new InboxDeleteConversationEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setConversation(conversation);
        EventBus.getDefault().post(event);
    }

    /**
     * Recounts from the in-memory list only, and posts the change event even when the value is
     * unchanged.
     */
    private void recountUnread() {
        unreadCount = 0;
        for (InboxConversation con : getConversations()) {
            if (InboxUtils.isUnread(con)) {
                unreadCount++;
            }
        }
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
    }

    /**
     * Unknown ids do nothing and post nothing. A conversation with messages sends the id of its
     * last message as the delete cursor; an empty one is removed locally without any server call.
     */
    private void deleteConversationOnServer(final int conversationId) throws Exception {
        final InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            if (conversation.getMessages().size() > 0) {
                // The last element is used because insertMessage keeps the list in ascending id
                // order, which puts the highest id at the end.
                final long lastMessageId = conversation.getMessages().get(conversation.getMessages().size() - 1).getId();

                DeleteMessages deleteMessages = new DeleteMessages(appId, userId, deviceId, language, accessToken);
                deleteMessages.setLastMessageId(String.valueOf(lastMessageId));

                connector.getApi().deleteMessages(conversationId, deleteMessages.toMap())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                        .subscribe(() -> deleteLocalConversation(conversationId), throwable -> {
                            InboxDeleteConversationEvent event = new InboxDeleteConversationEvent();
                            event.setStatus("failed");
                            event.setConversationId(conversationId);
                            event.setError(throwable);
                            EventBus.getDefault().post(event);
                        });
            } else {
                removeConversationLocally(conversationId);
            }
        }
    }

    private void deleteLocalConversation(int conversationId) throws Exception {
        removeConversationLocally(conversationId);
    }

    /**
     * Silent while the id is pending. updateUsersInConversation posts the created event for that
     * case once profiles arrive. An insertIndex of -1 tells listeners there is no single insert
     * position.
     */
    private void postMessageCreated(final int conversationId, final int insertIndex, boolean isDone) {
        if (!pendingConversationIds.contains(conversationId)) {
            InboxMessageCreatedEvent event = new InboxMessageCreatedEvent();
            event.setConversationId(conversationId);
            event.setInsertIndex(insertIndex);
            event.setEventDone(isDone);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posts nothing for an unknown conversation or one with no members. The profile answer is
     * handled by updateUsersInConversation, which takes the same eventDone flag.
     */
    private void requestProfileUpdate(final int conversationId, final boolean eventDone) {

        ArrayList<Integer> ids = getConversationUserIds(conversationId);
        if (ids != null && ids.size() > 0) {
            InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
            event.setType(InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION);
            event.setConversationId(conversationId);
            event.setEventDone(eventDone);
            event.setUserIds(ids);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs after the server confirms the delete. removeMessageById ignores a null conversation, so
     * the success event is still posted for a conversation that is not stored.
     */
    private void onMessageDeleted(final int conversationId, final InboxMessage message) throws Exception {
        final InboxConversation conversation = getConversationById(conversationId);
        removeMessageById(conversation, message.getId());

        InboxDeleteMessageEvent event = new InboxDeleteMessageEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

    /**
     * Locks the conversation object while it scans and removes the first message with the id. The
     * cache is written only when a message was actually removed.
     */
    private void removeMessageById(InboxConversation conversation, long messageId) {
        if (conversation != null) {
            synchronized (conversation) {
                for (int i = 0; i < conversation.getMessages().size(); i++) {
                    if (conversation.getMessages().get(i).getId() == messageId) {
                        conversation.getMessages().remove(i);
                        if (cache != null) {
                            cache.saveConversation(conversation);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * An empty result does nothing. Profiles are requested for every fetched conversation; saving
     * and recounting happen only when mergeConversations returned something.
     */
    private void onConversationsRefreshed(ArrayList<InboxConversation> fetchedConversations) throws Exception {
        if (!CollectionUtils.isEmpty(fetchedConversations)) {
            ArrayList<InboxConversation> newConversations = mergeConversations(fetchedConversations);
            InboxUtils.sortConversations(getConversations());
            requestUserProfiles(fetchedConversations);

            if (!CollectionUtils.isEmpty(newConversations)) {
                if (cache != null) {
                    cache.saveConversations(newConversations);
                }
                recountUnread();
            }
        }
    }

    /**
     * Decrements instead of recounting. This relies on markAsReadIfUnread having checked that the
     * conversation was unread before the request was sent.
     */
    private void onConversationMarkedRead(InboxConversation conversation) throws Exception {
        unreadCount--;
        final int conversationId = conversation.getId();
        InboxConversation current = getConversationById(conversationId);
        if (current != null) {
            current.setStatus("read");
            current.setNewMessageCount(0);
            if (cache != null) {
                cache.saveConversation(current);
            }
        }
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
        InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
        event.setStatus("success");
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    /**
     * Zero user ids are passed because leaveConversation starts from a conversation id and never
     * knew the users.
     */
    private void onLeaveConversationDone(InboxConversation conversation) throws Exception {
        leaveConversationLocally(conversation, 0, 0);
    }

    /**
     * Runs after a conversation was refetched so that a freshly uploaded media message can be
     * broadcast. The conversation is added if absent; contains depends on InboxConversation
     * equality.
     */
    private void onNewConversationInfo(ArrayList<Integer> userIds, InboxMessage pendingMessage, InboxConversation conversation) throws Exception {
        if (!getConversations().contains(conversation)) {
            getConversations().add(conversation);
        }
        InboxUtils.sortConversations(getConversations());
        postConversationUpdated(conversation.getId(), false);
        broadcastNewMessage(conversation.getId(), userIds, pendingMessage, 0);

        if (cache != null) {
            cache.saveConversation(conversation);
        }

        InboxBaseEvent event = new InboxGetNewConversationInfoEvent();
        event.setStatus("success");
        EventBus.getDefault().post(event);
    }

    /**
     * A null result does nothing. A stored conversation with a non-zero id is merged in place;
     * otherwise the fetched one is put at the front of the list. Both paths re-sort and post a
     * success NewConversationEvent.
     */
    private void onNewConversationFetched(final int conversationId, final boolean eventDone, InboxConversation conversation) throws Exception {
        if (conversation != null) {
            InboxUtils.sortMessages(conversation.getMessages());

            InboxConversation current = getConversationById(conversationId);

            if (current != null && current.getId() != 0) {
                boolean wasUnread = InboxUtils.isUnread(current);
                mergeConversation(current, conversation);
                InboxUtils.sortMessages(current.getMessages());
                // The counter rises only when the conversation changes from read to unread. After
                // mergeConversation copies the status, the fetched and stored objects agree on it.
                if (!wasUnread && InboxUtils.isUnread(conversation)) {
                    unreadCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
                if (cache != null) {
                    cache.saveConversation(current);
                }
                // The pending id is removed before postMessageCreated. Reversing the two lines
                // would suppress that event.
                pendingConversationIds.remove(Integer.valueOf(current.getId()));
                postMessageCreated(conversationId, -1, eventDone);
            } else {
                // On this path the id stays pending. The profile request below leads to
                // updateUsersInConversation, which posts the created event and clears the id.
                getConversations().add(0, conversation);
                postConversationUpdated(conversation.getId(), eventDone);

                if (InboxUtils.isUnread(conversation)) {
                    unreadCount++;
                    EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                }
                if (cache != null) {
                    cache.saveConversation(conversation);
                }
            }
            InboxUtils.sortConversations(getConversations());

            InboxBaseEvent baseEvent = new NewConversationEvent(conversationId);
            baseEvent.setStatus("success");
            EventBus.getDefault().post(baseEvent);
        }
    }

    /**
     * The error is dropped; the failed event carries the conversation id and zero user ids.
     */
    private void onLeaveConversationFailed(int conversationId, Throwable throwable) throws Exception {
        postLeaveFailed(conversationId, 0, 0);
    }

    /**
     * An empty page is reported as failed. A success event is posted only when mergeConversations
     * returned at least one conversation; otherwise no event follows.
     */
    private void onOlderConversationsLoaded(ArrayList fetchedConversations) throws Exception {
        if (CollectionUtils.isEmpty(fetchedConversations)) {
            InboxBaseEvent event = new InboxGetOlderConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
        } else {
            ArrayList<InboxConversation> newConversations = mergeConversations(fetchedConversations);
            InboxUtils.sortConversations(getConversations());
            requestUserProfiles(fetchedConversations);

            if (!CollectionUtils.isEmpty(newConversations)) {
                if (cache != null) {
                    cache.saveConversations(newConversations);
                }
                recountUnread();
                InboxBaseEvent event = new InboxGetOlderConversationsEvent();
                event.setStatus("success");
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * The error is dropped; only the ids go into the failed event.
     */
    private void onLeaveConversationError(InboxConversation conversation, int userId, int otherUserId, Throwable throwable) throws Exception {
        postLeaveFailed(conversation.getId(), userId, otherUserId);
    }

    private void onLeaveConversationSuccess(InboxConversation conversation, int userId, int otherUserId) throws Exception {
        leaveConversationLocally(conversation, userId, otherUserId);
    }

    /**
     * The server returns the restored conversation. An id of 0 means there is nothing to add, and
     * the success event is still posted.
     */
    private void onUnblockedConversation(int userId, int otherUserId, InboxConversation newConversation) throws Exception {
        if (newConversation.getId() != 0) {
            if (!getConversations().contains(newConversation)) {
                getConversations().add(newConversation);
                // Only a newly added conversation has its messages sorted here.
                InboxUtils.sortMessages(newConversation.getMessages());
            }

            postConversationUpdated(newConversation.getId(), false);

            if (cache != null) {
                cache.saveConversation(newConversation);
            }

            InboxUtils.sortConversations(getConversations());
            recountUnread();
        }
        InboxUnblockUserEvent event = new InboxUnblockUserEvent();
        event.setStatus("success");
        event.setUserId(userId);
        event.setOtherUserId(otherUserId);
        EventBus.getDefault().post(event);
    }

    /**
     * The server returns the removed conversation. Local removal runs on io, so the block event
     * can be posted before the matching delete event.
     */
    private void onBlockedConversation(int userId, int otherUserId, InboxConversation deletedConversation) throws Exception {
        removeConversationLocally(deletedConversation.getId());
        InboxBlockUserEvent event = new InboxBlockUserEvent();
        event.setStatus("success");
        event.setUserId(userId);
        event.setOtherUserId(otherUserId);
        EventBus.getDefault().post(event);
    }

    /**
     * Only a conversation with messages is stored, counted and saved. The success event is posted
     * either way, carrying the conversation as received.
     */
    private void onConversationLoaded(int otherUserId, InboxConversation inboxConversation) throws Exception {
        // process message list
        ArrayList<InboxMessage> inboxMessages = inboxConversation.getMessages();
        if (!CollectionUtils.isEmpty(inboxMessages)) {

            InboxUtils.sortMessages(inboxMessages);

            if (!getConversations().contains(inboxConversation)) {
                // A conversation new to the list goes to the front; the sort at the end then
                // places it.
                getConversations().add(0, inboxConversation);
            }
            postConversationUpdated(inboxConversation.getId(), false);

            if (InboxUtils.isUnread(inboxConversation)) {
                unreadCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }

            if (cache != null) {
                cache.saveConversation(inboxConversation);
            }
            InboxUtils.sortConversations(getConversations());
        }

        InboxGetConversationEvent event = new InboxGetConversationEvent();
        event.setStatus("success");
        event.setInboxUserId(otherUserId);
        event.setConversation(inboxConversation);
        EventBus.getDefault().post(event);
    }

    /**
     * On success the server's id, time and state are copied onto the caller's message object. A
     * media message is uploaded before it is broadcast, so the success event here can arrive
     * before the upload finishes. A response with neither body posts nothing.
     */
    private void onSendReplyResponse(final InboxMessage newMessage, final InboxConversation conversation, Response<InboxMessage> response) throws Exception {
        if (response.body() != null) {
            InboxMessage returnedMessage = response.body();

            newMessage.setId(returnedMessage.getId());
            newMessage.setCreatedAt(returnedMessage.getCreatedAt());
            newMessage.setState(returnedMessage.getState());

            if (!TextUtils.isEmpty(newMessage.getPhotoPath())) {
                uploadPhotos(conversation.getId(), newMessage, false);
            } else if (!TextUtils.isEmpty(newMessage.getVideoPath())) {
                uploadVideo(conversation.getId(), newMessage, false);
            } else if (!TextUtils.isEmpty(newMessage.getAudioPath())) {
                uploadAudio(conversation.getId(), newMessage, false);
            } else {
                // A text message is broadcast straight away to the ids from getBroadcastUserIds.
                ArrayList<Integer> userIdsForBroadcast = InboxUtils.getBroadcastUserIds(conversation, userId);
                broadcastNewMessage(conversation.getId(), userIdsForBroadcast, newMessage, 0);
            }

            conversation.setLastMessageCreatedAt(returnedMessage.getCreatedAt());

            if (cache != null) {
                cache.saveConversation(conversation);
            }

            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setStatus("success");
            event.setConversationId(conversation.getId());
            EventBus.getDefault().post(event);

        } else if (response.errorBody() != null) {
            // remove temporary message and signal error

            removeMessageById(conversation, newMessage.getId());

            ErrorInfo errorInfo = parseErrorBody(response.errorBody());
            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setStatus("failed");
            event.setConversationId(conversation.getId());
            // parseErrorBody never returns null; missing fields give empty strings.
            event.setError(new Throwable(errorInfo.error));
            event.setErrorType(errorInfo.errorType);
            EventBus.getDefault().post(event);

        }
    }

    /**
     * The upload runs on io. An exception posts a failed event; a completed upload reports its
     * result string to onAudioUploadResult.
     */
    private void uploadAudio(final int conversationId, final InboxMessage inboxMessage, final boolean eventDone) {
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Single.fromCallable(() -> uploadAudioFile(conversationId, inboxMessage))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onAudioUploadResult(conversationId, eventDone, inboxMessage, response), throwable -> {
                    InboxUploadAudioEvent event = new InboxUploadAudioEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(inboxMessage);
                    EventBus.getDefault().post(event);
                });
    }

    private String uploadAudioFile(int conversationId, InboxMessage inboxMessage) throws Exception {
        // The remote folder is built from the ids; conversation 42 and user 7 give
        // conversation_42/user_7.
        final String uploadPath = "conversation_" + conversationId + "/user_" + userId;

        String audioUrl = inboxMessage.getAudioPath();
        String audioName = inboxMessage.getAudio().getName();

        // The hash of the two credential keys goes to MediaUploader together with the bucket, so
        // no key is passed on directly.
        String hash = HashUtils.hash(credentials.getAccessKey(), credentials.getSecretKey());
        return MediaUploader.uploadAudio(credentials.getBucket(), audioUrl, audioName, uploadPath, hash);
    }

    /**
     * Only "successful" and "error", in any letter case, are handled; any other result posts
     * nothing. sendMessageAsync runs on io, so the success event can precede the broadcast.
     */
    private void onAudioUploadResult(final int conversationId, final boolean eventDone, final InboxMessage inboxMessage, final String response) throws Exception {
        if (response.equalsIgnoreCase("successful")) {
            // send message to server
            sendMessageAsync(conversationId, eventDone, inboxMessage);
            InboxUploadAudioEvent event = new InboxUploadAudioEvent();
            event.setStatus("success");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);
        } else if (response.equalsIgnoreCase("error")) {
            InboxUploadAudioEvent event = new InboxUploadAudioEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same flow as uploadAudio, with photo events.
     */
    private void uploadPhotos(final int conversationId, final InboxMessage inboxMessage, final boolean eventDone) {
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Single.fromCallable(() -> uploadPhotoFile(inboxMessage, conversationId))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onPhotoUploadResult(conversationId, eventDone, inboxMessage, response), throwable -> {
                    InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(inboxMessage);
                    EventBus.getDefault().post(event);
                });
    }

    private String uploadPhotoFile(InboxMessage inboxMessage, int conversationId) throws Exception {
        final String uploadPath = "conversation_" + conversationId + "/user_" + userId;

        String photoPath = null;
        // Resizing needs a live context. When the context is gone, or resize returns null, the
        // original file path is uploaded.
        if (contextRef.get() != null) {
            photoPath = ImageResizer.resize(contextRef.get(), inboxMessage.getPhotoPath(), 800);
        }

        photoPath = photoPath == null ? inboxMessage.getPhotoPath() : photoPath;

        // The photo's stored file name is the remote name; the resized path is only the source of
        // the data.
        String photoName = inboxMessage.getPhoto().getFileName();

        String hash = HashUtils.hash(credentials.getAccessKey(), credentials.getSecretKey());
        return MediaUploader.uploadPhoto(credentials.getBucket(), photoPath, photoName, uploadPath, hash);
    }

    /**
     * Same result handling as onAudioUploadResult, with photo events.
     */
    private void onPhotoUploadResult(final int conversationId, final boolean eventDone, final InboxMessage inboxMessage, final String response) throws Exception {
        if (response.equalsIgnoreCase("successful")) {

            // send message to server
            sendMessageAsync(conversationId, eventDone, inboxMessage);
            InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
            event.setStatus("success");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);
        } else if (response.equalsIgnoreCase("error")) {
            InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);
        }
    }


    /**
     * Same flow as uploadAudio, with video events.
     */
    private void uploadVideo(final int conversationId, final InboxMessage inboxMessage, final boolean eventDone) {
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Single.fromCallable(() -> uploadVideoFile(conversationId, inboxMessage))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onVideoUploadResult(conversationId, eventDone, inboxMessage, response), throwable -> {
                    InboxUploadVideoEvent event = new InboxUploadVideoEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setMessage(inboxMessage);
                    EventBus.getDefault().post(event);
                });
    }

    private String uploadVideoFile(int conversationId, InboxMessage inboxMessage) throws Exception {
        final String uploadPath = "conversation_" + conversationId + "/user_" + userId;

        String videoUrl = inboxMessage.getVideoPath();
        String videoName = inboxMessage.getVideo().getName();

        // A MINI_KIND frame thumbnail is uploaded as name.jpg next to the video. Its upload result
        // is ignored; only the video upload result, for name.mp4, is returned.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.MINI_KIND);
        String hash = HashUtils.hash(credentials.getAccessKey(), credentials.getSecretKey());
        MediaUploader.uploadImage(credentials.getBucket(), thumb, videoName + ".jpg", uploadPath, hash);

        return MediaUploader.uploadVideo(contextRef.get(), credentials.getBucket(), videoUrl, videoName + ".mp4", uploadPath, hash);
    }

    /**
     * Same result handling as onAudioUploadResult, with video events.
     */
    private void onVideoUploadResult(final int conversationId, final boolean eventDone, final InboxMessage inboxMessage, final String response) throws Exception {
        if (response.equalsIgnoreCase("successful")) {
            // send message to server
            sendMessageAsync(conversationId, eventDone, inboxMessage);

            // raise event
            InboxUploadVideoEvent event = new InboxUploadVideoEvent();
            event.setStatus("success");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);

        } else if (response.equalsIgnoreCase("error")) {
            InboxUploadVideoEvent event = new InboxUploadVideoEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            event.setMessage(inboxMessage);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Asks the server to broadcast the message by its id. conversationId and userIds are not sent;
     * they are carried only so that retries can repeat the call. A null message returns silently.
     */
    private void broadcastNewMessage(final int conversationId, final ArrayList<Integer> userIds, final InboxMessage message, final int retryCount) {
        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        if (message == null) {
            return;
        }

        BaseRequest request = new BaseRequest(appId, userId, deviceId, language, accessToken);
        connector.getApi().requestBroadcastNewMessage(message.getId(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                }, throwable -> onBroadcastError(retryCount, conversationId, userIds, message, throwable));
    }

    /**
     * Retries until retryCount reaches 3, four attempts in all, then stops without an event.
     */
    private void onBroadcastError(int retryCount, int conversationId, ArrayList userIds, InboxMessage inboxMessage, Throwable throwable) throws Exception {
        if (retryCount < 3) {
            broadcastNewMessage(conversationId, userIds, inboxMessage, retryCount + 1);
        }
    }

    /**
     * Reading, parsing or a non-object body throws inside the try and leaves the empty defaults.
     * ResponseBody.string() consumes the body, so it cannot be read again afterwards.
     */
    private static ErrorInfo parseErrorBody(ResponseBody responseBody) {
        ErrorInfo info = new ErrorInfo();

        try {
            JsonObject jsonObject = JsonParser.parseString(responseBody.string()).getAsJsonObject();

            if (jsonObject != null && jsonObject.has("error_type")) {
                info.errorType = jsonObject.get("error_type").getAsString();
            }

            if (jsonObject != null && jsonObject.has("error")) {
                info.error = jsonObject.get("error").getAsString();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return info;
    }

    /**
     * Handles the reply to a first message sent with sendMessage. The server's id goes onto the
     * local message and the own member becomes the sender. The success event always has
     * firstMessage set. A successful response without a body posts nothing.
     */
    private void onSendMessageResponse(final InboxMessage newMessage, String receiverName, final ArrayList userIdsForBroadcast, Response<InboxMessage> response) throws Exception {
        InboxMessage returnedMessage = response.body();
        if (response.isSuccessful() && returnedMessage != null) {
            newMessage.setId(returnedMessage.getId());

            int conversationId = returnedMessage.getConversationId();

            InboxConversation updated = getConversationById(conversationId);

            // If the own user is not found, a bare user with this account's id is used, so the
            // sender is never null.
            InboxUser senderUser = getOwnUser(updated);
            if (senderUser == null) {
                senderUser = new InboxUser();
                senderUser.setId(userId);
            }
            returnedMessage.setSender(senderUser);

            // In a known conversation the message is broadcast to its members at once, and the
            // last-message time and the cache are updated.
            if (updated != null) {
                broadcastNewMessage(conversationId, InboxUtils.getBroadcastUserIds(updated, userId), returnedMessage, 0);

                updated.setLastMessageCreatedAt(returnedMessage.getCreatedAt());

                if (cache != null) {
                    cache.saveConversation(updated);
                }
            } else {
                // Uploads start only in this branch; the known-conversation branch broadcasts
                // returnedMessage without them.
                if (!TextUtils.isEmpty(newMessage.getPhotoPath())) {
                    uploadPhotos(conversationId, newMessage, false);
                } else if (!TextUtils.isEmpty(newMessage.getVideoPath())) {
                    uploadVideo(conversationId, newMessage, false);
                } else if (!TextUtils.isEmpty(newMessage.getAudioPath())) {
                    uploadAudio(conversationId, newMessage, false);
                } else {
                    broadcastNewMessage(conversationId, userIdsForBroadcast, returnedMessage, 0);
                }

                // A conversation created by this message is fetched once and tracked as pending,
                // the same as an unknown incoming conversation.
                if (!pendingConversationIds.contains(conversationId)) {
                    pendingConversationIds.add(conversationId);
                    fetchConversationById(returnedMessage.getConversationId(), false, 0);
                }
            }

            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setFirstMessage(true);
            event.setStatus("success");
            event.setConversationId(conversationId);
            EventBus.getDefault().post(event);

        } else if (response.errorBody() != null) {
            ErrorInfo errorInfo = parseErrorBody(response.errorBody());
            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setStatus("failed");
            // Unlike sendReply's failure event, this one carries no conversation id, because none
            // exists yet.
            event.setFirstMessage(true);
            event.setError(new Throwable(errorInfo.error));
            event.setErrorType(errorInfo.errorType);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Pages through every older conversation. Each page that merges something saves, recounts,
     * posts success and requests the next page. The chain ends on an empty page, which posts
     * failed, or on a repeated cursor, which throws in buildAllOlderConversationsRequest.
     */
    private void onAllOlderConversationsLoaded(ArrayList fetchedConversations) throws Exception {
        if (CollectionUtils.isEmpty(fetchedConversations)) {
            InboxBaseEvent event = new InboxGetAllOlderConversationsEvent();
            event.setStatus("failed");
            EventBus.getDefault().post(event);
        } else {
            ArrayList<InboxConversation> newConversations = mergeConversations(fetchedConversations);
            InboxUtils.sortConversations(getConversations());
            // Profiles are requested only for the merged conversations here, while the other
            // loaders pass all fetched ones.
            requestUserProfiles(newConversations);

            if (!CollectionUtils.isEmpty(newConversations)) {
                if (cache != null) {
                    cache.saveConversations(newConversations);
                }
                recountUnread();
                loadAllOlderConversations();
                InboxBaseEvent event = new InboxGetAllOlderConversationsEvent();
                event.setStatus("success");
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Must run before any call that uses the connector or these fields. The fields are set first
     * because connectPusher and the cache callback read userId. Errors from the cache load are
     * ignored.
     */
    public void init(String appId, String deviceId, int userId, String language, String baseUrl, List<ActionTokenSetting> actionTokenSettings, String accessToken) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.language = language;
        this.accessToken = accessToken;
        this.connector = new RetrofitConnector(contextRef.get(), credentials, baseUrl, actionTokenSettings);

        connectPusher();

        if (cache != null) {
            cache.loadConversations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(loadedList -> onLocalConversationsLoaded(loadedList), throwable -> {
                    });
        }
    }

    /**
     * The cached list replaces memory first and unread is recounted before the loaded event is
     * posted. Refresh needs at least one stored conversation; the all-older paging starts in every
     * case.
     */
    private void onLocalConversationsLoaded(List<InboxConversation> loadedList) throws Exception {
        replaceConversations(loadedList);
        recountUnread();
        EventBus.getDefault().post(new InboxLocalConversationsLoaded());
        if (getConversations().size() > 0) {
            refreshNewConversations();
        }
        loadAllOlderConversations();
    }

    /**
     * With no stored conversations the request has no cursor. Otherwise the cursor is the
     * last-message time of the oldest conversation found.
     */
    private GetOlderConversations buildOlderConversationsRequest() throws Exception {
        GetOlderConversations request = new GetOlderConversations(appId, userId, deviceId, language, accessToken);
        if (!CollectionUtils.isEmpty(getConversations())) {
            InboxConversation oldest = findOldestConversation(getConversations());
            if (oldest != null) {
                request.setLastMessageCreatedAt(oldest.getLastMessageCreatedAt());
            }
        }
        return request;
    }

    private Publisher<ArrayList<InboxConversation>> fetchOlderConversations(GetOlderConversations request) throws Exception {
        return connector.getApi().getOlderConversations(request.toMap());
    }

    /**
     * Uses the id of the last message of the first conversation as the cursor; messages [5, 9]
     * give "9". It reads element 0 without a check, so callers must ensure the list is not empty,
     * as refreshNewConversations does.
     */
    private GetNewConversations buildNewConversationsRequest() throws Exception {
        GetNewConversations request = new GetNewConversations(appId, userId, deviceId, language, accessToken);
        if (getConversations().get(0).getMessages() != null
                && getConversations().get(0).getMessages().size() > 0) {
            request.setLastMessageId(String.valueOf(getConversations().get(0).getMessages().get(getConversations().get(0).getMessages().size() - 1).getId()));
        }
        return request;
    }

    private Publisher<ArrayList<InboxConversation>> fetchNewConversations(GetNewConversations request) throws Exception {
        return connector.getApi().getNewConversations(request.toMap());
    }

    /**
     * Clears and refills the same list object, so references to getConversations stay valid. A
     * null argument keeps the current contents.
     */
    private void replaceConversations(List<InboxConversation> newConversations) {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        if (newConversations != null) {
            conversations.clear();
            conversations.addAll(newConversations);
            InboxUtils.sortConversations(conversations);
        }
    }

    /**
     * Pages backwards before lastSeenMessageId. An unknown conversation posts a failed event at
     * once.
     */
    @SuppressLint("CheckResult")
    public void fetchMoreMessages(final int conversationId, final int insertAtIndex, long lastSeenMessageId) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        InboxConversation conversation = getConversationById(conversationId);
        if (conversation == null) {
            InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
            event.setStatus("failed");
            event.setConversationId(conversationId);
            EventBus.getDefault().post(event);
            return;
        }

        // A 0 id picks the first message with a server id, skipping unsent copies with id 0. Ids
        // [0, 12, 15] give 12.
        if (lastSeenMessageId == 0 && conversation.getMessages() != null && conversation.getMessages().size() > 0) {
            for (int i = 0; i < conversation.getMessages().size(); i++) {
                if (conversation.getMessages().get(i).getId() != 0) {
                    lastSeenMessageId = conversation.getMessages().get(i).getId();
                    break;
                }
            }
        }

        GetMoreMessages getMoreMessages = new GetMoreMessages(appId, userId, deviceId, language, accessToken);
        getMoreMessages.setConversationId(String.valueOf(conversation.getId()));
        getMoreMessages.setBeforeMessageId(String.valueOf(lastSeenMessageId));

        connector.getApi().getMessages(getMoreMessages.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onMoreMessagesLoaded(conversationId, insertAtIndex, response), throwable -> {
                    InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * A conversation that is not stored, or an empty page, changes nothing and still posts success
     * with null messages. Otherwise the filtered messages are linked to member objects, inserted
     * without duplicates, sorted and saved.
     */
    private void onMoreMessagesLoaded(int conversationId, int insertAtIndex, GetMessagesResponse response) throws Exception {
        ArrayList<InboxMessage> rawLoadedMessages = response.getMessages();
        InboxConversation conversation = getConversationById(conversationId);
        ArrayList<InboxMessage> messages = null;
        boolean fetchedMoreIfNeeded = false;
        if (conversation != null && conversation.getId() != 0 && rawLoadedMessages != null && rawLoadedMessages.size() > 0) {
            messages = filterMessages(rawLoadedMessages);
            InboxUser senderUser = getOwnUser(conversation);
            ArrayList<InboxUser> otherUsers = getOtherUsers(conversation);
            for (InboxMessage newMsg : messages) {
                if (newMsg != null) {
                    assignSenderUser(senderUser, otherUsers, newMsg);
                    insertMessage(conversation, newMsg);
                }
            }

            InboxUtils.sortMessages(conversation.getMessages());
            // The response's seen times replace the stored ones before updateSeenStatus
            // recalculates from them.
            conversation.setSeenTimes(response.getSeenTimes());
            updateSeenStatus(conversation);

            if (cache != null) {
                cache.saveConversation(conversation);
            }

            // insertAtIndex carries the number already shown, so chained pages add up toward the
            // minimum.
            fetchedMoreIfNeeded = fetchMoreIfNeeded(conversationId, messages, rawLoadedMessages, insertAtIndex);
        }
        InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
        event.setStatus("success");
        event.setMessages(messages);
        event.setFetchingMore(fetchedMoreIfNeeded);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    @SuppressLint("CheckResult")
    public void fetchLatestMessages(final int conversationId) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;

        }

        GetLatestMessages getLatestMessages = new GetLatestMessages(appId, userId, deviceId, language, accessToken);
        getLatestMessages.setConversationId(String.valueOf(conversationId));

        connector.getApi().getMessages(getLatestMessages.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onLatestMessagesLoaded(conversationId, response), throwable -> {
                    InboxGetLatestMessageEvent event = new InboxGetLatestMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversationId);
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Replaces the message list with the newest page. An empty response leaves the list untouched
     * and still posts success, without the messages.
     */
    private void onLatestMessagesLoaded(int conversationId, GetMessagesResponse response) throws Exception {
        ArrayList<InboxMessage> rawLoadedMessages = response.getMessages();
        InboxConversation conversation = getConversationById(conversationId);
        boolean fetchedMoreIfNeeded = false;
        if (conversation != null && rawLoadedMessages != null && rawLoadedMessages.size() > 0) {
            // replace the current message list with the loaded one
            conversation.getMessages().clear();

            List<InboxMessage> messages = filterMessages(rawLoadedMessages);
            InboxUser sender = getOwnUser(conversation);
            ArrayList<InboxUser> otherUsers = getOtherUsers(conversation);
            for (InboxMessage newMsg : messages) {
                if (newMsg != null) {
                    assignSenderUser(sender, otherUsers, newMsg);
                    insertMessage(conversation, newMsg);
                }
            }

            InboxUtils.sortMessages(conversation.getMessages());
            conversation.setSeenTimes(response.getSeenTimes());
            updateSeenStatus(conversation);

            if (cache != null) {
                cache.saveConversation(conversation);
            }

            // The count starts at 0 because this page is the first one shown.
            fetchedMoreIfNeeded = fetchMoreIfNeeded(conversationId, messages, rawLoadedMessages, 0);
        }

        InboxGetLatestMessageEvent event = new InboxGetLatestMessageEvent();
        event.setStatus("success");
        event.setFetchingMore(fetchedMoreIfNeeded);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds the filtered page size to insertAtIndex, and while the total stays below 15 asks for
     * the page before the last raw message. Raw messages are used so that filtered ones still move
     * the cursor. Example: pages of 6, 5 and 7 give totals 6, 11 and 18, so two more fetches run.
     * A null last entry gives id 0.
     */
    private boolean fetchMoreIfNeeded(int conversationId, List<InboxMessage> messages, List<InboxMessage> rawLoadedMessages, int insertAtIndex) {
        int size = messages.size() + insertAtIndex;
        long lastSeenMessageId = rawLoadedMessages.get(rawLoadedMessages.size() - 1) == null ? 0 : rawLoadedMessages.get(rawLoadedMessages.size() - 1).getId();

        if (size < 15) {
            // too few messages shown yet, load the next page
            fetchMoreMessages(conversationId, size, lastSeenMessageId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps the sender for the shared member object, checking the own user first. Senders matching
     * nobody are left as parsed.
     */
    private void assignSenderUser(InboxUser ownUser,
                                  ArrayList<InboxUser> otherUsers, InboxMessage message) {
        if (message.getSender() != null) {
            if (ownUser != null && message.getSender().getId() == ownUser.getId()) {
                message.setSender(ownUser);
            } else if (otherUsers != null) {
                for (int i = 0; i < otherUsers.size(); i++) {
                    if (message.getSender().getId() == otherUsers.get(i).getId()) {
                        message.setSender(otherUsers.get(i));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps null entries, every message of type 0, and any message without a sender or without a
     * receiver list. Example: type 2 from sender 7 to [7] is dropped and to [7, 9] is kept. An
     * empty receiver list is also dropped, because the loop never clears shouldRemove.
     */
    private ArrayList<InboxMessage> filterMessages(List<InboxMessage> rawLoadedMessages) {
        ArrayList<InboxMessage> retVal = new ArrayList<>();
        if (rawLoadedMessages != null) {
            for (InboxMessage message :
                    rawLoadedMessages) {
                if (message != null) {
                    if (message.getType() > 0
                            && message.getSender() != null) {
                        int sender = message.getSender().getId();
                        if (message.getReceiverIds() != null) {
                            // skip messages whose receivers are all the sender
                            boolean shouldRemove = true;
                            for (Integer id : message.getReceiverIds()) {
                                if (id != sender) {
                                    shouldRemove = false;
                                    break;
                                }
                            }
                            if (shouldRemove) {
                                continue;
                            }
                        }
                    }
                }
                retVal.add(message);
            }
        }
        return retVal;
    }

    /**
     * Fetches a conversation not yet stored. eventDone travels through retries to
     * onNewConversationFetched.
     */
    private void fetchConversationById(final int conversationId, final boolean eventDone, final int retryCount) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, userId, deviceId, language, accessToken);
        connector.getApi().getConversation(conversationId, baseRequest.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(conversation -> onNewConversationFetched(conversationId, eventDone, conversation),
                        throwable -> onNewConversationError(retryCount, conversationId, eventDone, throwable));
    }

    /**
     * After the fourth failure the pending id is cleared, so a later message can start a new
     * fetch, and a failed NewConversationEvent is posted.
     */
    private void onNewConversationError(int retryCount, int conversationId, boolean eventDone, Throwable throwable) throws Exception {
        if (retryCount < 3) {
            fetchConversationById(conversationId, eventDone, retryCount + 1);
        } else {
            pendingConversationIds.remove(Integer.valueOf(conversationId));
            InboxBaseEvent event = new NewConversationEvent(conversationId);
            event.setStatus("failed");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Overwrites the current object's fields with the fetched values, then inserts the fetched
     * messages without duplicates and merges the users. Messages that exist only locally are kept,
     * and the stored object's identity is preserved.
     */
    private void mergeConversation(InboxConversation cur, InboxConversation newConversation) {
        cur.setName(newConversation.getName());
        cur.setConversationType(newConversation.getConversationType());
        cur.setStatus(newConversation.getStatus());
        cur.setLastMessageCreatedAt(newConversation.getLastMessageCreatedAt());
        cur.setSeenTimes(newConversation.getSeenTimes());
        cur.setUpdatedAt(newConversation.getUpdatedAt());
        cur.setExtras(newConversation.getExtras());
        // The server's count replaces the local one; inserts during a merge do not raise it.
        cur.setNewMessageCount(newConversation.getNewMessageCount());
        cur.setCreatedAt(newConversation.getCreatedAt());

        for (InboxMessage message :
                newConversation.getMessages()) {
            if (message != null) {
                insertMessage(cur, message);
            }
        }

        // Both lists are passed so mergeUsers can keep local member objects that messages already
        // point to.
        mergeUsers(cur, cur.getUsers(), newConversation.getUsers());
    }

    /**
     * The fetched list becomes the member list: users present in both lists keep their local
     * object, updated in place, new users are added and users no longer listed are removed. The
     * profile photo is copied only when the local user has neither id nor URL, so a loaded photo
     * is never overwritten here.
     */
    private void mergeUsers(InboxConversation cur, ArrayList<InboxUser> oldUsers, ArrayList<InboxUser> newUsers) {
        if (newUsers == null) {
            return;
        }

        // With no local list, the fetched list is adopted as it is.
        if (oldUsers == null) {
            cur.setUsers(newUsers);
        } else {
            for (int i = 0; i < oldUsers.size(); i++) {
                for (int j = 0; j < newUsers.size(); j++) {
                    InboxUser curUser = oldUsers.get(i);
                    InboxUser newUser = newUsers.get(j);
                    if (curUser != null && newUser != null && curUser.getId() == newUser.getId()) {
                        curUser.setName(newUser.getName());
                        curUser.setOnlineStatus(newUser.getOnlineStatus());
                        curUser.setLastActiveAt(newUser.getLastActiveAt());
                        curUser.setVerified(newUser.getVerified());
                        if (curUser.getProfilePhotoId() == 0 && TextUtils.isEmpty(curUser.getProfilePhotoUrl())) {
                            curUser.setProfilePhotoId(newUser.getProfilePhotoId());
                            curUser.setProfilePhotoUrl(newUser.getProfilePhotoUrl());
                        }
                        // The fetched list receives the local object, so senders already linked to
                        // it stay current.
                        newUsers.set(j, curUser);
                    }
                }
            }
            cur.setUsers(newUsers);
        }
    }

    /**
     * Keeps messages in ascending id order, scanning from the end, and returns the insert position
     * or -1 when nothing was inserted. Example: ids [3, 5, 8] with 6 from another user go to index
     * 2, giving [3, 5, 6, 8], and 10 goes to index 3. Unsent own copies with id 0 stay at the end,
     * below newer arrivals.
     */
    private int insertMessage(InboxConversation cur, InboxMessage message) {
        int retval = -1;
        String messageCreatedAt = message.getCreatedAt();
        String lastMessageCreatedAt = cur.getLastMessageCreatedAt();
        // Timestamps are compared as strings, so the order follows the characters of the stored
        // format; a null stored time is always replaced.
        if (lastMessageCreatedAt == null || lastMessageCreatedAt.compareTo(messageCreatedAt) < 0) {
            cur.setLastMessageCreatedAt(message.getCreatedAt());
        }

        ArrayList<InboxMessage> messages = cur.getMessages();
        if (messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i) != null) {
                    // A message already present only gets its sender refreshed.
                    if (messages.get(i).getId() == message.getId()) {
                        if (message.getSender() != null) {
                            messages.get(i).setSender(message.getSender());
                        }
                        break;
                    } else if (messages.get(i).getId() < message.getId()) {
                        if (message.getSender() != null && message.getSender().getId() != userId) {
                            messages.add(i + 1, message);
                            retval = i + 1;
                            break;
                        } else if (message.getSender() != null && message.getSender().getId() == userId) {
                            // A placeholder with id 0 below an own message is matched by content
                            // so the server echo is not added twice. Example: own [4, 0 "hi"] with
                            // 7 "Hi" matches and returns -1.
                            if (messages.get(i).getId() == 0) {
                                // an unsent local copy of the same message is already in the list
                                if ((!TextUtils.isEmpty(message.getText()) && message.getText().equalsIgnoreCase(messages.get(i).getText()))
                                        || (message.getPhoto() != null && messages.get(i).getPhoto() != null && message.getPhoto().equals(messages.get(i).getPhoto()))
                                        || (message.getVideo() != null && messages.get(i).getVideo() != null && !TextUtils.isEmpty(message.getVideo().getName()) && message.getVideo().getName().equalsIgnoreCase(messages.get(i).getVideo().getName()))
                                        || (message.getAudio() != null && messages.get(i).getAudio() != null && !TextUtils.isEmpty(message.getAudio().getName()) && message.getAudio().getName().equalsIgnoreCase(messages.get(i).getAudio().getName()))) {
                                    break;
                                }
                                // Nothing is left below this unmatched placeholder, so the
                                // message becomes the first.
                                if (i == 0) {
                                    messages.add(0, message);
                                    retval = 0;
                                    break;
                                }
                            } else {
                                messages.add(i + 1, message);
                                retval = i + 1;
                                break;
                            }
                        } else {
                            messages.add(i + 1, message);
                            retval = i + 1;
                            break;
                        }
                    } else {
                        // keep looking down
                        if (i > 0) {
                            if (messages.get(i - 1) != null
                                    && messages.get(i - 1).getId() < message.getId()) {
                                messages.add(i, message);
                                retval = i;
                                break;
                            }
                        }

                        // Every stored id was larger, so the message becomes the first one.
                        if (i == 0) {
                            messages.add(0, message);
                            retval = 0;
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty list takes the message at index 0. A list holding only nulls inserts
            // nothing and returns -1.
            messages.add(message);
            retval = messages.size() - 1;
        }

        return retval;
    }

    /**
     * Searches memory when the list is not empty. Only while it is empty is the cache asked, and
     * the object found there is not added to the list.
     */
    public InboxConversation getConversationById(int id) {

        if (getConversations() != null && getConversations().size() > 0) {
            return InboxUtils.findConversationById(id, getConversations());
        } else if (cache != null) {
            return cache.getConversation(id);
        }

        return null;
    }

    /**
     * Searches memory only, never the cache.
     */
    public InboxConversation findConversationByUserId(int id) {
        return InboxUtils.findConversationByUserId(id, getConversations());
    }

    public InboxUser getOwnUser(InboxConversation conversation) {
        return InboxUtils.getOwnUser(conversation, userId);
    }

    public InboxUser getPartnerUser(InboxConversation conversation) {
        return InboxUtils.getPartnerUser(conversation, userId);
    }

    public ArrayList<InboxUser> getOtherUsers(InboxConversation conversation) {
        return InboxUtils.getOtherUsers(conversation, userId);
    }

    /**
     * Distinct member ids. An unknown conversation gives an empty list, not null.
     */
    public ArrayList<Integer> getConversationUserIds(int conversationId) {
        ArrayList<Integer> ids = new ArrayList<>();
        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                if (!ids.contains(conversation.getUsers().get(i).getId())) {
                    ids.add(conversation.getUsers().get(i).getId());
                }
            }
        }
        return ids;
    }

    /**
     * Starts a one-to-one conversation, so the receivers and the broadcast ids are this account
     * and the other user. returnMessage asks the server to return the created message, which
     * onSendMessageResponse needs.
     */
    public void sendMessage(final InboxMessage message, final int otherUserId, final String otherUserName) {
        final ArrayList<Integer> userIdsForBroadcast = new ArrayList<>();
        userIdsForBroadcast.add(userId);
        userIdsForBroadcast.add(otherUserId);

        SendMessage sendMessage = new SendMessage(appId, userId, deviceId, language, accessToken);
        sendMessage.setMessage(message);
        sendMessage.setReceiverIds(Arrays.asList(userId, otherUserId));
        sendMessage.setReturnMessage(true);

        connector.getApi().sendMessage(sendMessage, sendMessage.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onSendMessageResponse(message, otherUserName, userIdsForBroadcast, response), throwable -> {
                    InboxSendMessageEvent sendMessageEvent = new InboxSendMessageEvent();
                    sendMessageEvent.setStatus("failed");
                    sendMessageEvent.setError(throwable);
                    sendMessageEvent.setFirstMessage(true);
                    EventBus.getDefault().post(sendMessageEvent);
                });
    }

    /**
     * The parameter userId shadows the field. The field is used for the guard and the request, and
     * the parameter is only echoed into the events.
     */
    public void blockUser(final int userId, final int otherUserId) {

        if (contextRef.get() == null || this.userId <= 0) {

            InboxBaseEvent event = new InboxBlockUserEvent();
            event.setStatus("null");

            EventBus.getDefault().post(event);
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
        connector.getApi().blockUser(otherUserId, baseRequest.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(conversation -> onBlockedConversation(userId, otherUserId, conversation), throwable -> {
                    InboxBlockUserEvent event = new InboxBlockUserEvent();
                    event.setStatus("failed");
                    event.setUserId(userId);
                    event.setOtherUserId(otherUserId);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Same shadowing as blockUser: the field goes into the request, the parameter into the events.
     */
    public void unblockUser(final int userId, final int otherUserId) {

        if (contextRef.get() == null || this.userId <= 0) {
            InboxBaseEvent event = new InboxUnblockUserEvent();
            event.setStatus("null");
            EventBus.getDefault().post(event);
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
        connector.getApi().unblockUser(otherUserId, baseRequest.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(newConversation -> onUnblockedConversation(userId, otherUserId, newConversation), throwable -> {
                    InboxUnblockUserEvent event = new InboxUnblockUserEvent();
                    event.setStatus("failed");
                    event.setUserId(userId);
                    event.setOtherUserId(otherUserId);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * The request is built inside the Flowable on io, so its cursor reflects the list when the
     * chain runs, not when this method is called.
     */
    public void loadOlderConversations() {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Flowable.fromCallable(() -> buildOlderConversationsRequest())
                .flatMap(request -> fetchOlderConversations(request))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(inboxConversations -> onOlderConversationsLoaded(inboxConversations), throwable -> {
                    InboxBaseEvent event = new InboxGetOlderConversationsEvent();
                    event.setStatus("failed");
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Needs at least one stored conversation, because the request reads the first one. Errors are
     * ignored.
     */
    public void refreshNewConversations() {

        if (contextRef.get() == null || userId <= 0 || getConversations() == null || getConversations().size() <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Flowable.fromCallable(() -> buildNewConversationsRequest())
                .flatMap(request -> fetchNewConversations(request))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(inboxConversations -> onConversationsRefreshed(inboxConversations), throwable -> {
                });
    }

    // region Request User Profile
    private void requestProfileUpdateForConversations(ArrayList<InboxConversation> conversationList) throws Exception {
        // One event covers the whole list, with every distinct member id, and nothing is posted
        // when either id list is empty.
        ArrayList<Integer> conversationIds = extractConversationIds(conversationList);
        ArrayList<Integer> userIds = extractUserIds(conversationList);

        if (!CollectionUtils.isEmpty(conversationIds) &&
                !CollectionUtils.isEmpty(userIds)) {
            InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
            event.setType(InboxRequestUpdateUserProfileEvent.Type.LIST_OF_CONVERSATIONS);
            event.setConversationIds(conversationIds);
            event.setUserIds(userIds);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * One id per conversation, in list order, with no duplicate check.
     */
    private ArrayList<Integer> extractConversationIds(ArrayList<InboxConversation> conversationList) {
        ArrayList<Integer> retVal = new ArrayList<>();
        for (int i = 0; i < conversationList.size(); i++) {
            retVal.add(conversationList.get(i).getId());
        }
        return retVal;
    }

    /**
     * Collects member ids across all conversations without duplicates. Each conversation's user
     * list is read without a null check.
     */
    private ArrayList<Integer> extractUserIds(ArrayList<InboxConversation> conversationList) {
        ArrayList<Integer> retVal = new ArrayList<>();

        for (int i = 0; i < conversationList.size(); i++) {
            InboxConversation conversation = conversationList.get(i);
            for (int j = 0; j < conversation.getUsers().size(); j++) {
                if (!retVal.contains(conversation.getUsers().get(j).getId())) {
                    retVal.add(conversation.getUsers().get(j).getId());
                }
            }
        }
        return retVal;
    }
// endregion

    public void markConversationAsSeen(final InboxConversation conversation) {

        // On success only the given object's unseen flag is cleared; the cache is not written.
        if (contextRef.get() == null || this.userId <= 0 || conversation == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
        connector.getApi().markConversationAsSeen(conversation.getId(), baseRequest.toMap())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(() -> {
                    conversation.setUnseen(false);
                    InboxMarkConversationAsSeenEvent event = new InboxMarkConversationAsSeenEvent();
                    event.setStatus("success");
                    event.setConversationId(conversation.getId());
                    EventBus.getDefault().post(event);
                }, throwable -> {
                    InboxMarkConversationAsSeenEvent event = new InboxMarkConversationAsSeenEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversation.getId());
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    public void leaveConversationWithUser(final int userId, final int otherUserId) {

        if (contextRef.get() == null || this.userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        // Only conversations in memory are found. An unknown user posts a failed event with
        // conversation id 0.
        final InboxConversation conversation = findConversationByUserId(otherUserId);
        if (conversation != null) {

            BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
            connector.getApi().leaveConversation(conversation.getId(), baseRequest.toMap())
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(() -> onLeaveConversationSuccess(conversation, userId, otherUserId),
                            throwable -> onLeaveConversationError(conversation, userId, otherUserId, throwable));

        } else {
            postLeaveFailed(0, userId, otherUserId);
        }
    }

    public void deleteMessage(final int conversationId, final InboxMessage message) {

        if (contextRef.get() == null || this.userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        // A non-positive id or a null message returns without any event. The query is built from a
        // GetNewConversations request only for its parameter map.
        if (conversationId > 0 && message != null) {
            GetNewConversations request = new GetNewConversations(appId, this.userId, deviceId, language, accessToken);
            connector.getApi().deleteMessage(message.getId(), request.toMap())
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(
                            () -> onMessageDeleted(conversationId, message),
                            throwable -> {
                                InboxDeleteMessageEvent event = new InboxDeleteMessageEvent();
                                event.setStatus("failed");
                                event.setConversationId(conversationId);
                                event.setMessage(message);
                                EventBus.getDefault().post(event);
                            }
                    );
        }
    }

    public void sendReadFlashMessage(final InboxMessage message) {

        // The message is sent back in both the success and the failed event so listeners can tell
        // which one it was.
        if (contextRef.get() == null || this.userId <= 0 || message == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
        connector.getApi().sendReadFlashMessage(message.getId(), baseRequest.toMap())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(
                        () -> {
                            InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
                            event.setStatus("success");
                            event.setMessage(message);
                            EventBus.getDefault().post(event);
                        },
                        throwable -> {
                            InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
                            event.setStatus("failed");
                            event.setMessage(message);
                            EventBus.getDefault().post(event);
                        }
                );
    }

    /**
     * Moves the broadcast step onto io, off the upload result callback.
     */
    private void sendMessageAsync(final int conversationId, final boolean eventDone, final InboxMessage message) {
        Completable.fromAction(() -> sendMessageToConversation(conversationId, eventDone, message))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    private void sendMessageToConversation(int conversationId, boolean eventDone,
                                           InboxMessage message) throws Exception {
        InboxConversation conversation = getConversationById(conversationId);
        ArrayList<Integer> userIdsForBroadcast = InboxUtils.getBroadcastUserIds(conversation, userId);
        // With eventDone the conversation is refetched first and the broadcast happens in
        // onNewConversationInfo; otherwise the broadcast is immediate.
        if (eventDone) {
            fetchConversationThenBroadcast(userIdsForBroadcast, message, userId, 0);
        } else {
            broadcastNewMessage(conversationId, userIdsForBroadcast, message, 0);
        }
    }

    /**
     * Like fetchConversationForMessage, but the result goes to onNewConversationInfo, which
     * broadcasts the pending message.
     */
    private void fetchConversationThenBroadcast(final ArrayList<Integer> userIdsForBroadcast,
                                                final InboxMessage pendingMessage, final int userId, final int retryCount) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        BaseRequest request = new BaseRequest(appId, userId, deviceId, language, accessToken);
        connector.getApi().getConversation(pendingMessage.getConversationId(), request.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(conversation -> onNewConversationInfo(userIdsForBroadcast, pendingMessage, conversation),
                        throwable -> onFetchForBroadcastError(retryCount, userIdsForBroadcast, pendingMessage, userId, throwable));
    }

    /**
     * Retries until retryCount reaches 3, four attempts in all, then stops without an event.
     */
    private void onFetchForBroadcastError(int retryCount, ArrayList userIdsForBroadcast,
                                          InboxMessage pendingMessage, int userId, Throwable throwable) throws Exception {
        if (retryCount < 3) {
            fetchConversationThenBroadcast(userIdsForBroadcast, pendingMessage, userId, retryCount + 1);
        }
    }

    /**
     * The status is set locally before the request, so repeated calls see the conversation as
     * read. On failure the failed event is posted, but the local status stays "read".
     */
    private void markConversationAsRead(final InboxConversation conversation) throws Exception {
        conversation.setStatus("read");
        UpdateConversationStatus status = new UpdateConversationStatus(appId, userId, deviceId, language, accessToken);
        status.setStatus("read");
        connector.getApi().updateConversationStatus(status, conversation.getId(), status.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(
                        () -> onConversationMarkedRead(conversation),
                        throwable -> {
                            InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
                            event.setStatus("failed");
                            event.setConversationId(conversation.getId());
                            event.setError(throwable);
                            EventBus.getDefault().post(event);
                        }
                );
    }

    /**
     * Appends unknown conversations and merges known ones into the existing objects. Returns both,
     * so the caller saves them and recounts unread. contains() relies on InboxConversation
     * equality.
     */
    private ArrayList<InboxConversation> mergeConversations(final ArrayList<InboxConversation> newConversations) {
        ArrayList<InboxConversation> updatedConversations = new ArrayList<InboxConversation>();
        // A null memory list gives an empty result and merges nothing.
        if (newConversations != null && conversations != null) {
            for (InboxConversation newConversation :
                    newConversations) {
                if (!conversations.contains(newConversation)) {
                    conversations.add(newConversation);
                    InboxUtils.sortMessages(newConversation.getMessages());
                    updatedConversations.add(newConversation);
                } else {
                    for (InboxConversation cur :
                            conversations) {
                        // A known conversation whose fetched copy has no message list is neither
                        // merged nor returned.
                        if (cur.getId() == newConversation.getId() && newConversation.getMessages() != null) {
                            mergeConversation(cur, newConversation);
                            InboxUtils.sortMessages(cur.getMessages());
                            updatedConversations.add(cur);
                            break;
                        }
                    }
                }
            }
        }

        return updatedConversations;
    }

    /**
     * There is no subscribeOn, so markConversationAsRead starts on the caller's thread, and only
     * its request moves to io.
     */
    public void markAsReadIfUnread(final InboxConversation conversation) {

        if (contextRef.get() == null || this.userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        if (!InboxUtils.isUnread(conversation)) {
            return;
        }

        Completable.fromAction(() -> markConversationAsRead(conversation)).subscribe();
    }

    public void updateConversationViewedCount(final InboxConversation conversation) {

        if (contextRef.get() == null || this.userId <= 0 || conversation == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        // Runs sendViewedCount on the caller's thread; the request inside subscribes on io.
        Completable.fromAction(() -> sendViewedCount(conversation)).subscribe();
    }

    /**
     * The count comes from the conversation for the own member, and only a positive count is sent.
     * Success moves the own seen time to now, and errors are ignored.
     */
    private void sendViewedCount(final InboxConversation conversation) throws Exception {
        int viewedCount = conversation.getViewedCount(getOwnUser(conversation));
        if (viewedCount > 0) {
            UpdateConversationViewedCount request = new UpdateConversationViewedCount(appId, userId, deviceId, language, accessToken);
            request.setViewedCount(String.valueOf(viewedCount));
            connector.getApi().updateConversationViewedCount(conversation.getId(), request.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(() -> updateOwnSeenTime(conversation), throwable -> {
                    });
        }
    }

    /**
     * Updates only an existing entry for this account, with the current time in the same pattern
     * that updateSeenStatus reads. The cache is not written.
     */
    private void updateOwnSeenTime(InboxConversation conversation) throws Exception {
        ArrayList<InboxSeenTime> seenTimes = conversation.getSeenTimes();
        if (seenTimes != null) {
            for (int i = 0; i < seenTimes.size(); i++) {
                if (seenTimes.get(i).getUserId() == userId) {
                    String now = DateParser.formatDate(DateParser.currentDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    seenTimes.get(i).setSeenAt(now);
                    return;
                }
            }
        }
    }

    /**
     * Uses cache.updateConversation, while the handlers above use saveConversation; a null
     * argument is ignored.
     */
    public void saveConversation(InboxConversation conversation) {
        if (conversation != null) {
            cache.updateConversation(conversation);
        }
    }

    @SuppressLint("CheckResult")
    public void deleteConversation(final int conversationId) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        // Without subscribeOn the lookup runs on the caller's thread, and the server delete
        // subscribes on io.
        Completable.fromAction(() -> deleteConversationOnServer(conversationId)).subscribe();
    }

    /**
     * Removal runs on io, so callers continue before the list and cache change.
     */
    public void removeConversationLocally(int conversationId) {
        Completable.fromAction(() -> onConversationDeleted(conversationId))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Has no readiness guard. The path uses the parameter userId and the request fields use the
     * stored one; a conversation id is added only when the conversation is in memory.
     */
    public void checkCanSendMessage(final int userId, final int otherUserId) {
        Map<String, Object> params = (new BaseRequest(appId, this.userId, deviceId, language, accessToken)).toMap();
        params.put("receiver_id", otherUserId);
        params.put("support_remind_user", true);

        InboxConversation conversation = findConversationByUserId(otherUserId);
        if (conversation != null) {
            params.put("conversation_id", conversation.getId());
        }

        connector.getApi().canSendMessage(userId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> {
                    InboxCanSendMessageEvent event = new InboxCanSendMessageEvent();
                    event.setReceiverId(otherUserId);
                    event.setResponse(response);
                    EventBus.getDefault().post(event);
                }, throwable -> {
                    InboxCanSendMessageEvent event = new InboxCanSendMessageEvent();
                    event.setReceiverId(otherUserId);
                    event.setThrowable(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Starts or continues the paging chain that onAllOlderConversationsLoaded repeats.
     */
    public void loadAllOlderConversations() {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        Flowable.fromCallable(() -> buildAllOlderConversationsRequest())
                .flatMap(request -> fetchAllOlderConversations(request))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(inboxConversations -> onAllOlderConversationsLoaded(inboxConversations), throwable -> {
                    InboxBaseEvent event = new InboxGetAllOlderConversationsEvent();
                    event.setStatus("failed");
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Pages backwards by the last message time of the oldest conversation found. If the cursor
     * equals the one sent last time, or both are null, the throw stops the recursion started by
     * onAllOlderConversationsLoaded; the error handler then posts a failed event.
     */
    private GetAllOlderConversations buildAllOlderConversationsRequest() throws Exception {
        GetAllOlderConversations request = new GetAllOlderConversations(appId, userId, deviceId, language, accessToken);
        // With an empty list there is no cursor and no repeat check, so the first page has no
        // cursor.
        if (!CollectionUtils.isEmpty(getConversations())) {
            InboxConversation previous = findOldestConversation(getConversations());
            String lastCreatedAt = previous != null ? previous.getLastMessageCreatedAt() : null;
            if ((lastCreatedAt == null && lastMessageCreatedAt == null)
                    || (lastCreatedAt != null && lastCreatedAt.equalsIgnoreCase(lastMessageCreatedAt))) {
                // same cursor as the previous request, stop paging
                InboxRecordExceptionEvent event = new InboxRecordExceptionEvent();
                // Reports the repeated cursor as an exception event before throwing; the throw is
                // what makes the subscriber post the failed event.
                event.setException(new Exception("Inbox GetAllOlderConversations failed with request: " + request.toMap().toString() +
                        ", conversationId: " + (previous != null ? previous.getId() : null) +
                        ", lastMessageCreatedAt: " + lastCreatedAt));
                EventBus.getDefault().post(event);

                throw new IllegalStateException();
            }
            // The cursor is stored only after passing the check, so the next call compares against
            // it.
            lastMessageCreatedAt = lastCreatedAt;
            request.setLastMessageCreatedAt(lastCreatedAt);
        }
        return request;
    }

    /**
     * Returns the last conversation in list order that has a non-empty last-message time, or null
     * when none has one.
     */
    private InboxConversation findOldestConversation(ArrayList<InboxConversation> conversations) {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(conversations.get(i).getLastMessageCreatedAt())) {
                return conversations.get(i);
            }
        }

        return null;
    }

    private Publisher<ArrayList<InboxConversation>> fetchAllOlderConversations(GetAllOlderConversations request) throws Exception {
        return connector.getApi().getAllOlderConversations(request.toMap());
    }

    /**
     * The profile request runs on io, and an empty or null list posts nothing.
     */
    private void requestUserProfiles(final ArrayList<InboxConversation> conversations) {
        if (!CollectionUtils.isEmpty(conversations)) {
            Completable.fromAction(() -> requestProfileUpdateForConversations(conversations))
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe();
        }
    }

    /**
     * Despite the name, this posts a single-conversation profile request on io and no update
     * event.
     */
    private void postConversationUpdated(final int conversationId, final boolean eventDone) {
        Completable.fromAction(() -> requestProfileUpdate(conversationId, eventDone))
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * A null conversation or message returns silently. The receivers come from the conversation
     * through InboxUtils.getRecipientIds.
     */
    public void sendReply(final InboxConversation conversation, final InboxMessage message) {

        if (contextRef.get() == null || this.userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        if (conversation == null || message == null) {
            return;
        }

        SendMessage sendMessage = new SendMessage(appId, this.userId, deviceId, language, accessToken);
        sendMessage.setConversationId(conversation.getId());
        sendMessage.setMessage(message);
        sendMessage.setReceiverIds(InboxUtils.getRecipientIds(conversation));
        sendMessage.setReturnMessage(true);

        connector.getApi().sendMessage(sendMessage, sendMessage.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(response -> onSendReplyResponse(message, conversation, response), throwable -> {
                    // The caller's message is marked failed so anything holding that object can
                    // show the failure.
                    message.setState("failed");
                    InboxSendMessageEvent event = new InboxSendMessageEvent();
                    event.setStatus("failed");
                    event.setConversationId(conversation.getId());
                    event.setError(throwable);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Returns the stored counter without recounting.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Disconnects Pusher and drops the list; the next getConversations creates an empty one. The
     * cache is kept.
     */
    public void clear() {
        disconnectPusher();
        conversations = null;
    }

    /**
     * Also clears the cache before clear(); the singleton instance itself stays.
     */
    public void release() {
        cache.clear();
        clear();
    }

    private void connectPusher() {
        // Uses userId, so it must run after init has set it.
        pusherClient = PusherClient.create(contextRef.get(), credentials, userId, pusherListener);
        pusherClient.connect();
    }

    /**
     * The client is disconnected and released but the field keeps it, so getPusherConnectionState
     * still asks it afterwards.
     */
    private void disconnectPusher() {
        if (pusherClient != null) {
            pusherClient.disconnect();
            pusherClient.release();
        }
    }

    /**
     * Synchronized so two threads cannot both create the list. Later reads and writes to the list
     * are not locked.
     */
    public synchronized ArrayList<InboxConversation> getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    public ConnectionState getPusherConnectionState() {
        if (pusherClient != null) {
            return pusherClient.getConnectionState();
        }
        // ALL is returned while no client has been created.
        return ConnectionState.ALL;
    }

    private static class ErrorInfo {
        /**
         * Empty defaults mean a missing field gives empty error text instead of null.
         */
        private String error = "";
        private String errorType = "";
    }

    public void fetchConversationByInboxUserId(final int inboxUserId) {

        // Checks the id as well and reports "null" through the conversation event instead of
        // InboxNullEvent.
        if (contextRef.get() == null || this.userId <= 0 || inboxUserId <= 0) {

            InboxGetConversationEvent event = new InboxGetConversationEvent();
            event.setStatus("null");
            event.setInboxUserId(inboxUserId);
            EventBus.getDefault().post(event);
            return;
        }

        BaseRequest baseRequest = new BaseRequest(appId, this.userId, deviceId, language, accessToken);
        connector.getApi().getConversationByInboxUserId(inboxUserId, baseRequest.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(inboxConversation -> onConversationLoaded(inboxUserId, inboxConversation), throwable -> {
                    InboxGetConversationEvent event = new InboxGetConversationEvent();
                    event.setStatus("failed");
                    event.setInboxUserId(inboxUserId);
                    EventBus.getDefault().post(event);
                });

    }

    /**
     * Only requests built afterwards use the new token; the connector is not rebuilt.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Applies fetched profiles to one conversation: message senders are switched to the provided
     * objects, and member objects are updated in place and stamped. Then it saves, posts the
     * created event if the id was pending, and posts success. An unknown id posts failed with the
     * users.
     */
    public void updateUsersInConversation(int conversationId, ArrayList<InboxUser> inboxUsers, boolean eventDone) {
        HashMap<String, InboxUser> inboxUserHashMap = new HashMap<String, InboxUser>();
        synchronized (inboxUsers) {
            for (int i = 0; i < inboxUsers.size(); i++) {
                InboxUser inboxUser = inboxUsers.get(i);
                // The first entry per id wins; later duplicates are ignored.
                if (!inboxUserHashMap.containsKey(String.valueOf(inboxUser.getId()))) {
                    inboxUserHashMap.put(String.valueOf(inboxUser.getId()), inboxUser);
                }
            }
        }

        InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            ArrayList<InboxMessage> messages = conversation.getMessages();
            for (int i = 0; i < messages.size(); i++) {
                InboxMessage message = messages.get(i);
                if (message != null && message.getSender() != null) {
                    InboxUser user = inboxUserHashMap.get(String.valueOf(message.getSender().getId()));
                    if (user != null) {
                        message.setSender(user);
                    }
                }
            }
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                InboxUser user = conversation.getUsers().get(i);
                InboxUser inboxUser = inboxUserHashMap.get(String.valueOf(user.getId()));
                if (inboxUser != null) {
                    user.setName(inboxUser.getName());
                    user.setProfilePhotoId(inboxUser.getProfilePhotoId());
                    user.setId(inboxUser.getId());
                    user.setProfilePhotoUrl(inboxUser.getProfilePhotoUrl());
                    user.setLastUpdated(System.currentTimeMillis());
                    conversation.getUsers().set(i, user);
                    if (conversation.getMessages() != null) {
                        for (InboxMessage message : conversation.getMessages()) {
                            if (message.getSender() != null) {
                                InboxUser senderInboxUser = inboxUserHashMap.get(String.valueOf(message.getSender().getId()));
                                if (senderInboxUser != null) {
                                    message.getSender().setName(senderInboxUser.getName());
                                    message.getSender().setProfilePhotoId(senderInboxUser.getProfilePhotoId());
                                    message.getSender().setId(senderInboxUser.getId());
                                    message.getSender().setProfilePhotoUrl(senderInboxUser.getProfilePhotoUrl());
                                }
                            }
                        }
                    }
                    // These inner loops repeat for every matched member, but they write the same
                    // values each time, so the result does not change.
                    for (int j = 0; j < conversation.getUsers().size(); j++) {
                        InboxUser convUser = conversation.getUsers().get(j);
                        InboxUser convInboxUser = inboxUserHashMap.get(String.valueOf(convUser.getId()));
                        if (convInboxUser != null) {
                            convUser.setName(convInboxUser.getName());
                            convUser.setProfilePhotoId(convInboxUser.getProfilePhotoId());
                            convUser.setId(convInboxUser.getId());
                            convUser.setProfilePhotoUrl(convInboxUser.getProfilePhotoUrl());
                        }
                    }
                }
            }

            if (cache != null) {
                cache.updateConversation(conversation);
            }

            // This is where a conversation that waited in pending gets its created event, and the
            // id is cleared so later messages post normally.
            if (pendingConversationIds.contains(conversationId)) {
                InboxMessageCreatedEvent createEvent = new InboxMessageCreatedEvent();
                createEvent.setConversationId(conversationId);
                createEvent.setEventDone(eventDone);
                EventBus.getDefault().post(createEvent);
                pendingConversationIds.remove(Integer.valueOf(conversationId));
            }

            InboxUpdateProfileForConversationEvent event = new InboxUpdateProfileForConversationEvent();
            event.setStatus("success");
            event.setConversation(conversation);
            EventBus.getDefault().post(event);
        } else {
            InboxUpdateProfileForConversationEvent event = new InboxUpdateProfileForConversationEvent();
            event.setStatus("failed");
            event.setUsers(inboxUsers);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same profile update for many conversations. Unknown ids are skipped, pending ids are neither
     * checked nor cleared, and success is always posted.
     */
    public void updateUsersInConversations(ArrayList<Integer> conversationIds, ArrayList<InboxUser> inboxUsers, boolean eventDone) {

        HashMap<String, InboxUser> inboxUserHashMap = new HashMap<String, InboxUser>();
        synchronized (inboxUsers) {
            for (int i = 0; i < inboxUsers.size(); i++) {
                InboxUser inboxUser = inboxUsers.get(i);
                // put without a check, so the last entry per id wins, unlike the
                // single-conversation version.
                inboxUserHashMap.put(String.valueOf(inboxUser.getId()), inboxUser);
            }
        }

        synchronized (conversationIds) {
            for (int j = 0; j < conversationIds.size(); j++) {
                InboxConversation conversation = getConversationById(conversationIds.get(j));
                if (conversation != null) {
                    ArrayList<InboxMessage> messages = conversation.getMessages();
                    for (int i = 0; i < messages.size(); i++) {
                        InboxMessage message = messages.get(i);
                        if (message.getSender() != null) {
                            InboxUser user = inboxUserHashMap.get(String.valueOf(message.getSender().getId()));
                            if (user != null) {
                                message.setSender(user);
                            }
                        }
                    }
                    for (int i = 0; i < conversation.getUsers().size(); i++) {
                        InboxUser user = conversation.getUsers().get(i);
                        if (user != null) {
                            InboxUser inboxUser = inboxUserHashMap.get(String.valueOf(user.getId()));
                            if (inboxUser != null) {
                                user.setName(inboxUser.getName());
                                user.setProfilePhotoId(inboxUser.getProfilePhotoId());
                                user.setId(inboxUser.getId());
                                user.setProfilePhotoUrl(inboxUser.getProfilePhotoUrl());
                                user.setLastUpdated(System.currentTimeMillis());
                                conversation.getUsers().set(i, user);
                                if (conversation.getMessages() != null) {
                                    for (InboxMessage message : conversation.getMessages()) {
                                        if (message.getSender() != null) {
                                            InboxUser senderInboxUser = inboxUserHashMap.get(String.valueOf(message.getSender().getId()));
                                            if (senderInboxUser != null) {
                                                message.getSender().setName(senderInboxUser.getName());
                                                message.getSender().setProfilePhotoId(senderInboxUser.getProfilePhotoId());
                                                message.getSender().setId(senderInboxUser.getId());
                                                message.getSender().setProfilePhotoUrl(senderInboxUser.getProfilePhotoUrl());
                                            }
                                        }
                                    }
                                }
                                for (int k = 0; k < conversation.getUsers().size(); k++) {
                                    InboxUser convUser = conversation.getUsers().get(k);
                                    InboxUser convInboxUser = inboxUserHashMap.get(String.valueOf(convUser.getId()));
                                    if (convInboxUser != null) {
                                        convUser.setName(convInboxUser.getName());
                                        convUser.setProfilePhotoId(convInboxUser.getProfilePhotoId());
                                        convUser.setId(convInboxUser.getId());
                                        convUser.setProfilePhotoUrl(convInboxUser.getProfilePhotoUrl());
                                    }
                                }
                            }
                        }
                    }
                    if (cache != null) {
                        cache.updateConversation(conversation);
                    }
                }
            }
        }

        InboxBaseEvent event = new InboxUpdateProfileForConversationsEvent();
        event.setStatus("success");
        EventBus.getDefault().post(event);
    }

    /**
     * Only the conversation id is known here, so the events carry zero user ids.
     */
    public void leaveConversation(final int conversationId) {

        if (contextRef.get() == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }

        final InboxConversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            BaseRequest request = new BaseRequest(appId, userId, deviceId, language, accessToken);
            connector.getApi().leaveConversation(conversation.getId(), request.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                    .subscribe(() -> onLeaveConversationDone(conversation),
                            throwable -> onLeaveConversationFailed(conversationId, throwable));
        } else {
            postLeaveFailed(conversationId, 0, 0);
        }
    }

    /**
     * The conversation stays in the list with status "left", which stops handleConversationMessage
     * from marking it unread again. The counter drops only if it was unread.
     */
    private void leaveConversationLocally(InboxConversation conversation, int userId, int otherUserId) {
        if (InboxUtils.isUnread(conversation)) {
            unreadCount--;
            EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
        }

        conversation.setStatus("left");
        if (cache != null) {
            cache.saveConversation(conversation);
        }

        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
        event.setStatus("success");
        event.setUserId(userId);
        event.setOtherUserId(otherUserId);
        event.setConversationId(conversation.getId());
        EventBus.getDefault().post(event);
    }

    /**
     * Shared by every leave path. Callers pass zeros for the ids they do not have.
     */
    private void postLeaveFailed(int conversationId, int userId, int otherUserId) {
        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
        event.setStatus("failed");
        event.setUserId(userId);
        event.setOtherUserId(otherUserId);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
    }

}
