package com.mingle.inbox.model.request;

import com.mingle.inbox.model.InboxMessage;

import java.util.List;
import java.util.Map;

/**
 * Sends a message: the body carries the message and its receivers (this user included); a reply
 * names its conversation, a first message leaves the server to find or make one.
 */
public class SendMessage extends BaseRequest {
    /**
     * message and receiver_ids are not in toMap; Gson puts them, with every other field, in the
     * JSON body.
     */
    private InboxMessage message;
    private List<Integer> receiver_ids;
    private boolean return_message;
    private int conversation_id;

    public SendMessage(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setMessage(InboxMessage message) {
        this.message = message;
    }

    public void setReceiverIds(List<Integer> receiverIds) {
        this.receiver_ids = receiverIds;
    }

    public void setReturnMessage(boolean returnMessage) {
        this.return_message = returnMessage;
    }

    public void setConversationId(int conversationId) {
        this.conversation_id = conversationId;
    }

    /** The session fields, the conversation (when set) and return_message; the message goes in the body. */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // 0 or less means no conversation yet; the id is then left out of the query, so the server
        // finds or makes one.
        if (conversation_id > 0) {
            map.put("conversation_id", conversation_id);
        }
        // Always put, as false when never set.
        map.put("return_message", return_message);
        return map;
    }
}
