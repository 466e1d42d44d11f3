/*
 * Wraps one Pusher connection that listens on a single per-user channel and passes its three event
 * kinds to a listener. create builds the connection options and the channel name. connect opens
 * the socket, subscribes, and binds one shared handler to each event name. onEvent routes each
 * event by name to the matching listener method. release clears the listener before it
 * unsubscribes, so any event that arrives in between is dropped instead of passed on. disconnect
 * closes the socket but keeps the listener.
 */
package com.mingle.inbox.service;

import android.content.Context;

import com.mingle.inbox.listener.PusherEventListener;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionState;

/**
 * The inbox's Pusher connection (its own Pusher app, at the inbox Pusher host and port settings):
 * the user's channel inbox_user_[inbox user id] with the events new_message, conversation_seen and
 * message_deleted.
 */
public class PusherClient {
    private static final String NEW_MESSAGE = "new_message";
    private static final String SEEN = "conversation_seen";
    private static final String MESSAGE_DELETED = "message_deleted";

    private final Pusher pusher;
    private final String channelName;
    /**
     * Written by release and read by onEvent, which may run on a different thread; volatile makes
     * the null set by release visible to the handler.
     */
    private volatile PusherEventListener listener;

    private PusherClient(Pusher pusher, String channelName, PusherEventListener listener) {
        this.pusher = pusher;
        this.channelName = channelName;
        this.listener = listener;
    }

    public static PusherClient create(Context context, InboxCredentials credentials, int userId, PusherEventListener listener) {
        String host = InboxCredentials.PUSHER_HOST;
        // TLS is turned off only for a loopback host (127.x, localhost or ::1); the ws and wss
        // ports get the same value, so either mode reaches that port.
        boolean loopback = host.startsWith("127.") || host.equals("localhost") || host.equals("::1");
        PusherOptions options = new PusherOptions()
                .setHost(host)
                .setWsPort(InboxCredentials.PUSHER_PORT)
                .setWssPort(InboxCredentials.PUSHER_PORT)
                .setUseTLS(!loopback);
        // The channel name is the prefix plus the id, so userId 42 gives inbox_user_42; userId is
        // not checked to be positive.
        return new PusherClient(new Pusher(credentials.getPusherKey(), options), "inbox_user_" + userId, listener);
    }

    public void connect() {
        pusher.connect();
        Channel channel = pusher.subscribe(channelName);
        // All three event names go to the same handler, which tells them apart by the event name.
        channel.bind(NEW_MESSAGE, this::onEvent);
        channel.bind(SEEN, this::onEvent);
        channel.bind(MESSAGE_DELETED, this::onEvent);
    }

    public void disconnect() {
        pusher.disconnect();
    }

    /** Leaves the channel and stops passing events on. */
    public void release() {
        listener = null;
        pusher.unsubscribe(channelName);
    }

    public ConnectionState getConnectionState() {
        return pusher.getConnection().getState();
    }

    private void onEvent(PusherEvent event) {
        // The field is read once, so a release on another thread between the null check and the
        // call cannot lead to a null dereference.
        PusherEventListener current = listener;
        if (current == null) {
            return;
        }
        // Only the three bound names arrive here; any other name falls to default and is ignored.
        switch (event.getEventName()) {
            case NEW_MESSAGE:
                current.onNewMessage(event.getChannelName(), event.getEventName(), event.getData());
                break;
            case SEEN:
                current.onSeen(event.getChannelName(), event.getEventName(), event.getData());
                break;
            case MESSAGE_DELETED:
                current.onMessageDeleted(event.getChannelName(), event.getEventName(), event.getData());
                break;
            default:
                break;
        }
    }
}
