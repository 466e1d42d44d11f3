/*
 * Carries the status value for a conversation. InboxApi.updateConversationStatus takes this object
 * as its JSON body, where Gson writes its fields, and takes a query map as well.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * Sets this user's status of a conversation ("read").
 */
public class UpdateConversationStatus extends BaseRequest {
    private String status;

    public UpdateConversationStatus(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // A null status is left out of the query map; in a Gson body a null field is also left out
        // by default.
        putIfSet(map, "status", status);
        return map;
    }
}
