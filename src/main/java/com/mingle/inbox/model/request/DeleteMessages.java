/*
 * Builds the query map of a delete-conversation call: the session fields from BaseRequest, then
 * last_message_id when it has been set.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * Deletes a conversation for this user up to its last message id.
 */
public class DeleteMessages extends BaseRequest {
    private String last_message_id;

    public DeleteMessages(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setLastMessageId(String lastMessageId) {
        this.last_message_id = lastMessageId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // putIfSet skips a null value, so when setLastMessageId was never called the map has no
        // last_message_id key at all.
        putIfSet(map, "last_message_id", last_message_id);
        return map;
    }
}
