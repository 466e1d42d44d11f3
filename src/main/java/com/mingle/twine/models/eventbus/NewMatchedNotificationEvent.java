/*
 * A mutable carrier filled through setters, since no constructor takes values. Any int never set
 * reads 0 and any string null, and a receiver cannot tell that apart from a real value.
 */
package com.mingle.twine.models.eventbus;

/**
 * Posted (through TwineApplication.handleNewMatch) when the signed-in user has a new match; it
 * carries the message, the match's id and the matched user's id, name, photo and age.
 */
public class NewMatchedNotificationEvent {
    private String message;
    private int matchedUserId;
    private String matchedUserName;
    private String matchedUserPhoto;
    /**
     * An age of 0 may mean it was never set.
     */
    private int matchedUserAge;
    private int matchId;

    public String getMessage() {
        return message;
    }

    /**
     * No setter checks its input, so any value, null included, goes in unchanged.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public int getMatchedUserId() {
        return matchedUserId;
    }

    public void setMatchedUserId(int matchedUserId) {
        this.matchedUserId = matchedUserId;
    }

    public String getMatchedUserName() {
        return matchedUserName;
    }

    public void setMatchedUserName(String matchedUserName) {
        this.matchedUserName = matchedUserName;
    }

    public String getMatchedUserPhoto() {
        return matchedUserPhoto;
    }

    public void setMatchedUserPhoto(String matchedUserPhoto) {
        this.matchedUserPhoto = matchedUserPhoto;
    }

    public int getMatchedUserAge() {
        return matchedUserAge;
    }

    public void setMatchedUserAge(int matchedUserAge) {
        this.matchedUserAge = matchedUserAge;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }
}
