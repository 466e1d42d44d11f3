/*
 * Holds one message as read from the inbox server's JSON, plus local file paths for media still on
 * this phone. Only the photo path has a setter here; the video and audio paths are read-only in
 * this class. The transient modifier keeps the three paths out of Java serialization and out of
 * JSON mappers that skip transient fields.
 */
package com.mingle.inbox.model;

import java.util.ArrayList;

/**
 * A chat message. Type 0 is a user's message, other types are notices. A message made on this
 * phone has id 0 until the server gives it one; the local media paths are never sent.
 */
public class InboxMessage {
    /**
     * A long, unlike the int ids of users and conversations.
     */
    private long id;
    private int conversation_id;
    private InboxUser sender;
    /**
     * Compare with 0 to tell a user's message from a notice.
     */
    private int type;
    private String text;
    private String created_at;
    private String state;
    private InboxPhoto photo;
    private InboxVideo video;
    private InboxAudio audio;
    /**
     * Boxed Integers that can be null when the JSON omits the list; callers must check before
     * unboxing.
     */
    private ArrayList<Integer> receiver_ids;
    /**
     * Only set on this phone, so a message received from the server has all three paths null.
     */
    private transient String photo_path;
    private transient String video_path;
    private transient String audio_path;

    public long getId() {
        return id;
    }

    /**
     * This is how a locally made message takes the id the server gives it.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversation_id;
    }

    public InboxUser getSender() {
        return sender;
    }

    public void setSender(InboxUser sender) {
        this.sender = sender;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public InboxPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(InboxPhoto photo) {
        this.photo = photo;
    }

    public InboxVideo getVideo() {
        return video;
    }

    public InboxAudio getAudio() {
        return audio;
    }

    public ArrayList<Integer> getReceiverIds() {
        return receiver_ids;
    }

    public String getPhotoPath() {
        return photo_path;
    }

    public void setPhotoPath(String photoPath) {
        this.photo_path = photoPath;
    }

    public String getVideoPath() {
        return video_path;
    }

    public String getAudioPath() {
        return audio_path;
    }
}
