/*
 * Handles XEP-0184 delivery receipts: a receipt from a one-to-one sender marks the stored message
 * with that id as seen and delivered and posts a RoomInfo event, while receipts from conference
 * JIDs are only logged. A single shared instance serves as the listener.
 */
package com.jallavia.chat.xmpp;

import com.jallavia.chat.dbutils.AppDatabase;
import com.jallavia.chat.jid.ChatJid;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.state.RoomInfo;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.Jid;

public class ReceiptHandler implements ReceiptReceivedListener {
	private static final String TAG = "k";

	private static ReceiptHandler INSTANCE = new ReceiptHandler();

	public static ReceiptHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public void onReceiptReceived(final Jid fromJid, final Jid toJid, final String receiptId, final Stanza stanza) {
		LogUtils.logError(TAG, "onReceiptReceived() *****");
		if (LogUtils.isLogEnabled()) {
			LogUtils.logWarning(TAG, "FROM: " + fromJid + "\nTO: " + toJid + "\nReceiptId: " + receiptId + "\nStanza: " + stanza.toString());
		}

		// Conference detection relies on ChatJid.parse, which looks for conference.localhost in
		// the sender.
		String from = String.valueOf(fromJid);
		ChatJid fromChatJid = ChatJid.parse(from);
		if (fromChatJid.isConference()) {
			LogUtils.logError(TAG, "My recipt: ");
		} else {
			Message messageStanza = (Message) stanza;
			handleReceipt(from, receiptId);
		}
	}

	/**
	 * Despite its name, hasMessageID ends false exactly when a stored message matched receiptId;
	 * only then is the row updated and the event posted, keyed by the sender's local part. No
	 * match leaves the database untouched and posts nothing; exceptions are printed and swallowed.
	 */
	private void handleReceipt(final String from, final String receiptId) {
		LogUtils.logError("receipt", "handlerReceiptReceived" + receiptId);
		try {
			boolean seen = true;
			boolean delivered = true;
			boolean hasMessageID = true;
			ChatMessage chatMessage = AppDatabase.getInstance().chatDao().getMessageByStanzaId(receiptId);
			if (chatMessage != null) {
				chatMessage.setSeen(seen);
				chatMessage.setDelivered(delivered);
				AppDatabase.getInstance().chatDao().updateMessage(chatMessage);
				hasMessageID = false;
			}

			if (!hasMessageID) {
				ChatJid chatJid = ChatJid.parse(from);
				if (chatJid.isConference()) {
					chatJid.getRoomId();
				} else {
					chatJid.getUserId();
				}

				EventBus.getDefault().post(new RoomInfo(XmppUtils.getLocalPart(from), receiptId, 1));
			}
			LogUtils.logDebug(TAG, "hasDisplayReceipt[" + hasMessageID + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
