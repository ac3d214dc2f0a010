/*
 * Fixed description of a chat room: its jid, display name and integer type. The three-argument
 * constructor delegates with groupChat set to false.
 */
package com.jallavia.chat.state;

public class RoomInfo {

    private String jid;
    private String name;

    private int type;

    public RoomInfo(String jid, String name, int type){
        this(jid, name, type, false);
    }

    public RoomInfo(String jid, String name, int type, boolean groupChat) {
        this.jid = jid;
        this.name = name;
        this.type = type;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Inclusive range: types 1 and 2 pass, while 0 and 3 fail.
     */
    public boolean isValidType() {
        return type >= 1 && type <= 2;
    }
}
