/*
 * Turns an incoming Smack message whose subject carries a JSON-encoded ChatMessage into a new
 * incoming ChatMessage, copying only the fields that fit its kind.
 */
package com.jallavia.chat.xmpp;

import android.text.TextUtils;

import com.jallavia.chat.model.ChatMessage;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.Message;

/**
 * This converter converts xmpp message to our Model layer
 * [subject] -> [data:model]
 */
class MessageConverter {
	/**
	 * Returns null when the subject is empty or the sender's local part is empty; the sender is
	 * only checked, not stored. The JSON userId goes into jid and the JSON jid into userId, while
	 * the stanza id comes from the Smack message itself rather than the JSON.
	 */
	ChatMessage convert(final Message message) {
		ChatMessage result = null;
		String jsonMessage = message.getSubject();
		String userJid = message.getFrom().toString();
		int atIndex = userJid.indexOf("@");
		if (atIndex != -1) {
			userJid = userJid.substring(0, atIndex);
		}
		if (!TextUtils.isEmpty(userJid) && !TextUtils.isEmpty(jsonMessage)) {
			Gson gson = new Gson();
			ChatMessage extractedMessage = gson.fromJson(jsonMessage, ChatMessage.class);
			result = new ChatMessage();
			result.setJid(extractedMessage.getUserId());
			result.setIncoming(true);
			result.setMessageText(extractedMessage.getMessageText());
			result.setMessageDate(extractedMessage.getMessageDate());
			result.setUserId(extractedMessage.getJid());
			result.setUserName(extractedMessage.getUserName());
			result.setRepliedStanza(extractedMessage.getRepliedStanza());
			result.setOtherTypes(extractedMessage.getOtherTypes());
			result.setCorrectionStanzaId(extractedMessage.getCorrectionStanzaId());
			result.setStanzaId(message.getStanzaId());
			result.setFromGroup(false);
			result.setType(extractedMessage.getType());

			// Kind flags are checked in the order image, video, location, sticker, ad, and only
			// the first true one copies its media fields; a message with none of them keeps just
			// the common text fields.
			boolean image = extractedMessage.isImage();
			if (image) {
				result.setRemotePath(extractedMessage.getRemotePath());
			} else {
				boolean video = extractedMessage.isVideo();
				if (video) {
					result.setRemotePath(extractedMessage.getRemotePath());
					result.setThumbnail(extractedMessage.getThumbnail());
				} else {
					boolean location = extractedMessage.isLocation();
					if (location) {
						result.setLatitude(extractedMessage.getLatitude());
						result.setLongitude(extractedMessage.getLongitude());
					} else {
						boolean sticker = extractedMessage.isSticker();
						if (sticker) {
							result.setStickerImageId(extractedMessage.getStickerImageId());
						} else {
							boolean ad = extractedMessage.isAd();
							if (ad) {
								result.setAdId(extractedMessage.getAdId());
								result.setRemotePath(extractedMessage.getRemotePath());
							}
						}
					}
				}
			}
		}
		return result;
	}
}
