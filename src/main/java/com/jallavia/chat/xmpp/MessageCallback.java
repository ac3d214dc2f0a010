/*
 * Receives converted chat messages one by one, then a completion signal.
 */
package com.jallavia.chat.xmpp;

import com.jallavia.chat.model.ChatMessage;

public interface MessageCallback {
	void onMessage(final ChatMessage message);

	void onComplete();
}
