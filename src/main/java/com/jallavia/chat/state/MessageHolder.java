/*
 * Holds one ChatMessage reference, set in the constructor and exposed through a getter.
 */
package com.jallavia.chat.state;

import com.jallavia.chat.model.ChatMessage;

public class MessageHolder {
    private ChatMessage message;

    public MessageHolder(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
