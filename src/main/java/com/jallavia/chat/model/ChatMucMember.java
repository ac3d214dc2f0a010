/*
 * Pairs a user with a room and a membership kind, TYPE_MEMBER or TYPE_OWNER, kept in typeMuc. The
 * constructor does not set id, so it stays 0 until setId is called.
 */
package com.jallavia.chat.model;

public class ChatMucMember {
    private int id;
    private String roomId;
    private String userId;
    private int typeMuc;
    /**
     * Values meant for typeMuc; neither the constructor nor setTypeMuc checks that the int is one
     * of them.
     */
    public static final int TYPE_MEMBER = 0;
    public static final int TYPE_OWNER = 1;


    public ChatMucMember(String roomId,String userId, int mucType){
        this.roomId =roomId;
        this.userId =userId;
        this.typeMuc =mucType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getTypeMuc() {
        return typeMuc;
    }

    public void setTypeMuc(int typeMuc) {
        this.typeMuc = typeMuc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
