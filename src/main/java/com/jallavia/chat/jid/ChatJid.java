/*
 * Splits a JID string into room JID, room id and user id, and marks whether it addresses a
 * conference room; parse is the only way to build one and it never returns null.
 */
package com.jallavia.chat.jid;

import android.text.TextUtils;

public class ChatJid {
	private String roomJid = "";
	private String roomId = "";
	private String userId = "";
	private boolean conference = false;

	public static ChatJid parse(final String jid) {
		try {
			if (!TextUtils.isEmpty(jid)) {
				String userId;
				String roomId;
				if (jid.contains("conference.localhost")) {
					String roomJid = jid;
					int slashIndex = jid.indexOf("/");
					if (slashIndex != -1) {
						roomJid = jid.substring(0, slashIndex);
						userId = jid.substring(slashIndex + 1, jid.length());
					} else {
						userId = "";
					}
					int atIndex = roomJid.indexOf("@");
					if (atIndex != -1) {
						roomId = roomJid.substring(0, atIndex);
					} else {
						roomId = "";
					}

					return new ChatJid(roomJid, roomId, userId, true);
				} else {
					String userJid = jid;
					int atIndex = jid.indexOf("@");
					if (atIndex != -1) {
						userId = userJid.substring(0, atIndex);
					} else {
						userId = userJid;
					}
					return new ChatJid("", "", userId, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ChatJid();
	}

	private ChatJid() {
		super();
	}

	private ChatJid(final String roomJid, final String roomId, final String userId, final boolean conference) {
		super();
		this.roomJid = roomJid;
		this.roomId = roomId;
		this.userId = userId;
		this.conference = conference;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isConference() {
		return conference;
	}

	@Override
	public String toString() {
		return "parse[" +
				"\nroomJID["
				+ roomJid
				+ "], \nroomID["
				+ roomId
				+ "], \nuserID["
				+ userId
				+ "], \nisConference["
				+ conference
				+ "]\n]";
	}
}
