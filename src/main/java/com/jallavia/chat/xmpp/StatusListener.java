/*
 * Callback receiving a start signal, text messages, then an end signal.
 */
package com.jallavia.chat.xmpp;

public interface StatusListener {
	void onStart();

	void onMessage(final String message);

	void onEnd();
}
