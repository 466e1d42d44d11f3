/*
 * Builds the query map for an older page of messages: the session fields, then conversation_id and
 * before_message_id, each a string added only when set.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * The messages of a conversation before a message id.
 */
public class GetMoreMessages extends BaseRequest {
    private String conversation_id;
    private String before_message_id;

    public GetMoreMessages(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setConversationId(String conversationId) {
        this.conversation_id = conversationId;
    }

    public void setBeforeMessageId(String beforeMessageId) {
        this.before_message_id = beforeMessageId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        putIfSet(map, "conversation_id", conversation_id);
        // The LinkedHashMap keeps insertion order, so the keys come out as the session fields,
        // then conversation_id, then before_message_id; with no before_message_id set,
        // conversation_id is the last key.
        putIfSet(map, "before_message_id", before_message_id);
        return map;
    }
}
