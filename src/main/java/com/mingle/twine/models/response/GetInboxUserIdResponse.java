/*
 * Carries a single int id, which reads 0 when never set.
 */
package com.mingle.twine.models.response;

/**
 * Answer of GET /v5/users/{user_id}/inbox_user_info.
 */
public class GetInboxUserIdResponse {
    private int inbox_user_id;

    public int getInboxUserId() {
        return inbox_user_id;
    }
}
