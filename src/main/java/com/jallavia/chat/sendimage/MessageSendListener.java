/*
 * Callback through which SendImageDialog hands a finished ChatMessage to its host activity.
 */
package com.jallavia.chat.sendimage;

import com.jallavia.chat.model.ChatMessage;

public interface MessageSendListener {
    void onMessageReady(ChatMessage message);
}
