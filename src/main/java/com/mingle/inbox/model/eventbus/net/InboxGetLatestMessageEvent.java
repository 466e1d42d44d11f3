package com.mingle.inbox.model.eventbus.net;

/**
 * The result of loading a conversation's latest messages; fetchingMore tells that an older page
 * is being loaded too.
 */
public class InboxGetLatestMessageEvent extends InboxBaseEvent {
    private int conversationId;
    /**
     * True while the older page is still loading, so this result is not the last for the
     * conversation.
     */
    private boolean fetchingMore;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setFetchingMore(boolean fetchingMore) {
        this.fetchingMore = fetchingMore;
    }
}
