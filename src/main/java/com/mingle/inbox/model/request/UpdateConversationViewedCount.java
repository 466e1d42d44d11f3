/*
 * Builds the query map that reports a viewed count: the session fields plus viewed_count.
 * InboxApi.updateConversationViewedCount has no body, so the count travels only here.
 */
package com.mingle.inbox.model.request;

import java.util.Map;

/**
 * Reports how many messages of a conversation this user has viewed.
 */
public class UpdateConversationViewedCount extends BaseRequest {
    private String viewed_count;

    public UpdateConversationViewedCount(String appId, int userId, String deviceId, String language, String accessToken) {
        super(appId, userId, deviceId, language, accessToken);
    }

    public void setViewedCount(String viewedCount) {
        this.viewed_count = viewedCount;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // The count is a string, sent without being checked as a number, and it is left out while
        // null.
        putIfSet(map, "viewed_count", viewed_count);
        return map;
    }
}
