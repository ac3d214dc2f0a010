/*
 * Pairs a ChatMessage with a read flag taken from the constructor's isMine value, so messages
 * marked as the user's own start out read; there is no setter to change it.
 */
package com.jallavia.chat.state;

import com.jallavia.chat.model.ChatMessage;

public class MessageEvent2 {

    private ChatMessage message;

    private boolean read = false;

    public MessageEvent2(ChatMessage message, boolean isMine) {
        this.message = message;
        read = isMine;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public boolean getRead() {
        return read;
    }
}
