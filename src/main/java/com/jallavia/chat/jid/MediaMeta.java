/*
 * Plain data holder pairing a label with a width and height.
 */
package com.jallavia.chat.jid;

class MediaMeta {
    String label;
    int width;
    int height;
}
