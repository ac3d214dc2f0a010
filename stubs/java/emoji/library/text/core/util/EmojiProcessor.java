// Replacement for the emoji text library's core (emoji.library.text.core), which no registry here serves.
package emoji.library.text.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;

import emoji.library.text.core.model.EmojiRequest;
import emoji.library.text.core.util.drawable.EmojiDrawableLoader;

/**
 * Shows emoji as pictures: every code point in the request's range that has a drawable named
 * {@code emoji_<hex code point>} in the app's resources gets an image span of the requested size and alignment.
 * Spans of an earlier pass over the same range are replaced.
 */
public final class EmojiProcessor {
    private static final SparseIntArray drawables = new SparseIntArray(); // code point -> drawable id, -1 none

    private EmojiProcessor() {
    }

    public static void process(EmojiRequest request) {
        Spannable text = request.getText();
        int start = Math.max(0, Math.min(text.length(), request.getTextStart()));
        int end = request.getTextLength() < 0 ? text.length() : Math.min(text.length(), start + request.getTextLength());
        for (EmojiSpan span : text.getSpans(start, end, EmojiSpan.class)) text.removeSpan(span);
        if (request.getUseSystemDefault()) return;
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            int resourceId = codePoint >= 0x2000 ? drawableFor(request.getContext(), codePoint) : -1;
            if (resourceId != -1) {
                Drawable drawable = EmojiDrawableLoader.load(request.getContext(), resourceId);
                int size = request.getEmojiSize();
                int width = drawable.getIntrinsicHeight() > 0 ? size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : size;
                drawable.setBounds(0, 0, width, size);
                text.setSpan(new EmojiSpan(drawable, request.getEmojiAlignment()), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static synchronized int drawableFor(Context context, int codePoint) {
        int id = drawables.get(codePoint, 0);
        if (id == 0) {
            id = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
            if (id == 0) id = -1;
            drawables.put(codePoint, id);
        }
        return id;
    }

    private static final class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }
    }
}
