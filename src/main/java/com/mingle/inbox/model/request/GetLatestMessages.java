/*
 * Builds the query map for a conversation's latest messages: the session fields plus
 * conversation_id, which is set and sent as a string.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * The latest messages of a conversation.
 */
public class GetLatestMessages extends BaseRequest {
    private String conversation_id;

    public GetLatestMessages(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setConversationId(String conversationId) {
        this.conversation_id = conversationId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // Left out while null, so a request whose conversation was never set sends only the
        // session fields.
        putIfSet(map, "conversation_id", conversation_id);
        return map;
    }
}
