/*
 * Names a message photo's stored file and compares photos by that name alone.
 */
package com.mingle.inbox.model;

import java.util.Objects;

/**
 * The photo of a chat message, stored as conversation_[id]/user_[sender]/[file name].
 */
public class InboxPhoto {
    private String file_name;

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String fileName) {
        this.file_name = fileName;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two photos with no file name equal, and hashCode gives 0 for null,
        // matching this.
        return o instanceof InboxPhoto && Objects.equals(file_name, ((InboxPhoto) o).file_name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(file_name);
    }
}
