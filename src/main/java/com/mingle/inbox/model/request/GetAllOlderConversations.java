/*
 * Builds the query map for the all-older page: the session fields, then the
 * last_message_created_at cursor, passed on exactly as the caller's string.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * One page of all conversations whose last message is older than the cursor.
 */
public class GetAllOlderConversations extends BaseRequest {
    private String last_message_created_at;

    public GetAllOlderConversations(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setLastMessageCreatedAt(String lastMessageCreatedAt) {
        this.last_message_created_at = lastMessageCreatedAt;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // The cursor is left out while null, so a first request without a cursor sends the session
        // fields alone.
        putIfSet(map, "last_message_created_at", last_message_created_at);
        return map;
    }
}
