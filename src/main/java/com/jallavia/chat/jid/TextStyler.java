package com.jallavia.chat.jid;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes links in message text tappable. The mask is a {@link Linkify} combination, e.g. 7 =
 * WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS.
 */
public final class TextStyler {

    private TextStyler() {
    }

    public static void applyStyle(TextView textView, int linkMask) {
        Linkify.addLinks(textView, linkMask);
    }
}
