/*
 * Reacts to XEP-0022 displayed notifications by marking the matching stored message, and that
 * conversation's later messages, as seen, delivered and displayed, then posting a RoomInfo event
 * on the default EventBus. One shared instance serves as the listener, and the other notification
 * kinds do nothing. It relies on AppDatabase having been built already.
 */
package com.jallavia.chat.xmpp;

import com.jallavia.chat.dbutils.AppDatabase;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.state.RoomInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.jxmpp.jid.Jid;

public class MessageEventHandler implements MessageEventNotificationListener {
	private static final String TAG = "j";

	private static MessageEventHandler INSTANCE = new MessageEventHandler();

	public static MessageEventHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Fired, when an offline XEP-0022 notification request is received.
	 */
	@Override
	public void offlineNotification(final Jid from, final String packetId) {
	}

	/**
	 * Fired, when an delivered XEP-0022 notification request is received.
	 */
	@Override
	public void deliveredNotification(final Jid from, final String packetId) {
	}

	/**
	 * Fired, when an displayed XEP-0022 notification request is received.
	 */
	@Override
	public void displayedNotification(final Jid from, final String packetId) {
		handleEvent(from.toString(), packetId);
	}

	/**
	 * Fired, when an composing XEP-0022 notification request is received.
	 */
	@Override
	public void composingNotification(final Jid from, final String packetId) {
	}

	/**
	 * Fired, when an cancelled XEP-0022 notification request is received.
	 */
	@Override
	public void cancelledNotification(final Jid from, final String packetId) {
	}

	/**
	 * Synchronized so overlapping notifications update rows one at a time. A sender ending in
	 * conference.localhost/ plus the current user is this client's own echo and is dropped. The
	 * RoomInfo is posted even when no stored message matches packetId, with the flag false; any
	 * exception, such as a database not yet built, is printed and swallowed.
	 */
	private synchronized void handleEvent(final String from, final String packetId) {
		String myUserJid = "conference.localhost/" + XmppManager.getInstance().getCurrentUser();
		if (from.endsWith(myUserJid)) {
			LogUtils.logError(TAG, "It is my message!!! (" + myUserJid + ")");
			return;
		}

		if (LogUtils.isLogEnabled()) {
			LogUtils.logWarning(TAG, "FROM: " + from + "\nPacketId: " + packetId);
		}
		try {
			String roomId = XmppUtils.getLocalPart(from);

			boolean seen = true;
			boolean delivered = true;
			boolean displayed = true;

			ChatMessage chatMessage = AppDatabase.getInstance().chatDao().getMessageByStanzaId(packetId);
			boolean hasNewDisplayReceipt = false;
			if (chatMessage != null) {
				chatMessage.setSeen(seen);
				chatMessage.setDelivered(delivered);
				chatMessage.setDisplayed(displayed);
				AppDatabase.getInstance().chatDao().updateMessage(chatMessage);

				// Fetches the same conversation's messages from the matched message's date on,
				// limited to the types in messageTypes; the flag turns true only when this list is
				// non-empty.
				List<ChatMessage> messages =
						AppDatabase.getInstance().chatDao().getMessagesFromDate(chatMessage.getJid()
								, chatMessage.getUserId()
								, chatMessage.getMessageDate()
								, messageTypes
						);
				if (messages.size() > 0) {
					for (ChatMessage message : messages) {
						message.setSeen(seen);
						message.setDelivered(delivered);
						message.setDisplayed(displayed);
						AppDatabase.getInstance().chatDao().updateMessage(message);
					}
					hasNewDisplayReceipt = true;
				}
			}

			EventBus.getDefault().post(new RoomInfo(roomId, packetId, 2, hasNewDisplayReceipt));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int[] messageTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
}
