/*
 * Abstract list entry whose subclasses supply a title and a count.
 */
package com.jallavia.chat.state;

public abstract class ChatEntry {

    public abstract String getTitle();

    public abstract int getCount();
}
