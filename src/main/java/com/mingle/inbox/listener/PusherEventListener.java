package com.mingle.inbox.listener;

/**
 * Receives the inbox channel's events; data is the event's JSON.
 */
public interface PusherEventListener {
    /**
     * data is raw JSON text; each listener parses it itself.
     */
    void onNewMessage(String channelName, String eventName, String data);

    void onSeen(String channelName, String eventName, String data);

    void onMessageDeleted(String channelName, String eventName, String data);
}
