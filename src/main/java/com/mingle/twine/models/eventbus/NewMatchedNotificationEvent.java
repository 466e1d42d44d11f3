package com.mingle.twine.models.eventbus;

/**
 * Posted (through TwineApplication.handleNewMatch) when the signed-in user has a new match. Only the
 * matched user's id is read; the other setters (called by PusherManager) keep nothing.
 */
public class NewMatchedNotificationEvent {
    private int matchedUserId;

    public void setMessage(String message) {
    }

    public int getMatchedUserId() {
        return matchedUserId;
    }

    public void setMatchedUserId(int matchedUserId) {
        this.matchedUserId = matchedUserId;
    }

    public void setMatchedUserName(String matchedUserName) {
    }

    public void setMatchedUserPhoto(String matchedUserPhoto) {
    }

    public void setMatchedUserAge(int matchedUserAge) {
    }

    public void setMatchId(int matchId) {
    }
}
