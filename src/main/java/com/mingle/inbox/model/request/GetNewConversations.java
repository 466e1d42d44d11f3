/*
 * Builds the query map for conversations newer than a message: the session fields plus
 * last_message_id, the newest message id the caller holds.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * The conversations with messages newer than the last message id.
 */
public class GetNewConversations extends BaseRequest {
    private String last_message_id;

    public GetNewConversations(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setLastMessageId(String lastMessageId) {
        this.last_message_id = lastMessageId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // A null id adds no key, so the map then carries only the session fields.
        putIfSet(map, "last_message_id", last_message_id);
        return map;
    }
}
