/*
 * Plain holder for a room's id, image, description, creation time and lock flag, filled only
 * through setters. A fresh room has null strings, creationDate 0 and isLock false.
 */
package com.jallavia.chat.model;

public class ChatMucRoom {
    private String roomId;
    private String image;
    private long creationDate;
    private String description;
    private boolean isLock;

    public long getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Writes the isLock field that isLock() returns; the parameter name differs, so no this.
     * prefix is needed.
     */
    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
