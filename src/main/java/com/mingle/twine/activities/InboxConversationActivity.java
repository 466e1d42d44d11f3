/*
 * Chat screen for one partner, who is identified by the inbox user id in the intent extras.
 * onCreateActivity builds the views, makes sure the inbox is started, registers for inbox events
 * and calls showConversation. Every event handler also calls showConversation, which looks the
 * conversation up until one exists, fetches its latest messages the first time it is found, and
 * rebuilds the list from the conversation's message list. Sending either asks the manager to
 * create the conversation or appends the message locally and sends a reply. loadingMore allows
 * only one older-message request at a time, until InboxGetMoreMessageEvent arrives.
 */
package com.mingle.twine.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.date.DateParser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxLocalConversationsLoaded;
import com.mingle.inbox.model.eventbus.net.InboxGetAllOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetLatestMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateProfileForConversationEvent;
import com.mingle.inbox.model.eventbus.net.NewConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageDeletedEvent;
import com.mingle.inbox.service.ConversationManager;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.utils.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat with one person: their name and photo, the messages (the latest, older ones when the
 * list is scrolled to the top) and a field to send a message. Before the two have a conversation
 * the first message starts one.
 */
public class InboxConversationActivity extends BaseActivity {
    /**
     * Keys under which createIntent stores the partner's data for onCreateActivity to read.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_INBOX_USER_ID = "inbox_user_id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PHOTO_URL = "photo_url";
    private static final String EXTRA_VERIFIED = "verified";

    private ConversationManager inbox;
    /**
     * Null until the inbox holds a conversation with this partner; once set, it is never looked up
     * again.
     */
    private InboxConversation conversation;
    /**
     * The partner's inbox user id, or 0 when the extra is missing.
     */
    private int inboxUserId;
    private String name;
    private ArrayAdapter<String> adapter;
    private EditText input;
    /**
     * Set when an older-message request goes out and cleared only by onOlderMessages, so scrolls
     * in between send no further requests.
     */
    private boolean loadingMore;

    /** id is the person's app user id, inboxUserId their inbox user id. */
    public static Intent createIntent(Context context, int id, int inboxUserId, String name, String photoUrl, boolean verified) {
        return new Intent(context, InboxConversationActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_INBOX_USER_ID, inboxUserId)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_PHOTO_URL, photoUrl)
                .putExtra(EXTRA_VERIFIED, verified);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inbox_conversation);
        inboxUserId = getIntent().getIntExtra(EXTRA_INBOX_USER_ID, 0);
        name = getIntent().getStringExtra(EXTRA_NAME);
        TextView nameView = findViewById(R.id.inbox_partner_name);
        // A verified partner's name is formatted into the inbox_verified_name string.
        nameView.setText(getIntent().getBooleanExtra(EXTRA_VERIFIED, false) ? getString(R.string.inbox_verified_name, name) : name);
        ImageLoader.with(this).load(getIntent().getStringExtra(EXTRA_PHOTO_URL)).placeholder(R.drawable.inbox_photo_placeholder)
                .into((ImageView) findViewById(R.id.inbox_partner_photo));

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView messagesView = findViewById(R.id.inbox_messages);
        messagesView.setAdapter(adapter);
        messagesView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the first row visible; a short list that fits on
                // screen fires it too.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadOlderMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        input = findViewById(R.id.inbox_message_input);
        findViewById(R.id.inbox_send).setOnClickListener(v -> send());

        // Starts the inbox for the signed-in user unless it already runs for them, since initInbox
        // ignores a repeated inbox id; this must happen before getInboxService is used below.
        TwineApplication.getInstance().startInbox();
        inbox = TwineApplication.getInstance().getInboxService();
        // Registered before showConversation, so the events answering the fetch it may start reach
        // this screen.
        EventBus.getDefault().register(this);
        showConversation();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreateActivity; after this, inbox events no longer reach
        // the screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Finds the conversation with this person once there is one, and loads its latest messages. */
    private void showConversation() {
        if (conversation == null) {
            // While no conversation with the partner exists, conversation stays null and the list
            // is shown empty.
            conversation = inbox.findConversationByUserId(inboxUserId);
            if (conversation != null) {
                // Latest messages are requested only on the first find; later calls redraw from
                // the cached list, and the resulting InboxGetLatestMessageEvent triggers one such
                // redraw.
                inbox.fetchLatestMessages(conversation.getId());
            }
        }
        adapter.clear();
        if (conversation != null) {
            ArrayList<InboxMessage> messages = conversation.getMessages();
            // Locks the message list, as send and the InboxUtils sorts do, so the list is not
            // changed while it is being read.
            synchronized (messages) {
                for (InboxMessage message : messages) {
                    adapter.add(describe(message));
                }
            }
        }
    }

    private String describe(InboxMessage message) {
        // A message without text, such as media, shows a fixed label; when a sender name is
        // present, it is put in front through inbox_message_line.
        String text = TextUtils.isEmpty(message.getText()) ? getString(R.string.inbox_media_message) : message.getText();
        String sender = message.getSender() != null ? message.getSender().getName() : null;
        return TextUtils.isEmpty(sender) ? text : getString(R.string.inbox_message_line, sender, text);
    }

    private void loadOlderMessages() {
        // Does nothing before a conversation exists or while an earlier request is still pending.
        if (conversation != null && !loadingMore) {
            loadingMore = true;
            inbox.fetchMoreMessages(conversation.getId(), 0, 0);
        }
    }

    private void send() {
        // The text is trimmed, so input of only spaces sends nothing, and the field keeps what was
        // typed.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        InboxMessage message = new InboxMessage();
        message.setText(text);
        // The creation time is set locally, so the pending message has a time before the server
        // answers.
        message.setCreatedAt(DateParser.formatDate(DateParser.currentDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        if (conversation == null) {
            // With no conversation yet, the manager gets the partner's inbox id and name; the list
            // redraws when InboxSendMessageEvent or NewConversationEvent arrives.
            inbox.sendMessage(message, inboxUserId, name);
        } else {
            // Shown at once, with id 0 until the server answers.
            message.setSender(inbox.getOwnUser(conversation));
            // Appended under the list's lock before sendReply, so the showConversation call at the
            // end already shows it.
            ArrayList<InboxMessage> messages = conversation.getMessages();
            synchronized (messages) {
                messages.add(message);
            }
            inbox.sendReply(conversation, message);
            showConversation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessage(InboxSendMessageEvent event) {
        // Only a failed status shows a toast; every status redraws the list.
        if ("failed".equals(event.getStatus())) {
            Toast.makeText(this, R.string.inbox_send_failed, Toast.LENGTH_SHORT).show();
        }
        showConversation();
    }

    /**
     * Each inbox event redraws through showConversation, which also picks up a conversation that
     * appeared since the last call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalConversationsLoaded(InboxLocalConversationsLoaded event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationsLoaded(InboxGetAllOlderConversationsEvent event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewConversation(NewConversationEvent event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCreated(InboxMessageCreatedEvent event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageDeleted(InboxMessageDeletedEvent event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLatestMessages(InboxGetLatestMessageEvent event) {
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOlderMessages(InboxGetMoreMessageEvent event) {
        // Cleared before redrawing, whatever the result, so the next scroll to the top can load
        // again.
        loadingMore = false;
        showConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfilesUpdated(InboxUpdateProfileForConversationEvent event) {
        showConversation();
    }
}
