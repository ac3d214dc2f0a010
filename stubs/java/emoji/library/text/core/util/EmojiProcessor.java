// Replacement for the emoji text library's core (emoji.library.text.core), which no registry here serves.
package emoji.library.text.core.util;

import android.text.Spannable;
import android.util.SparseIntArray;

import app.emoji.map.EmojiMaps;
import br.com.evdalor.emojilibrary.view.EmojiDrawableSpan;
import emoji.library.text.core.model.EmojiRequest;

/**
 * Shows emoji as pictures: every code point in the request's range that the app's tables
 * ({@link EmojiMaps#putPrimaryMappings} and {@link EmojiMaps#putAltMappings}) map to a drawable gets an
 * {@link EmojiDrawableSpan} of the requested size and alignment in lines of the request's text size.
 * Spans of an earlier pass over the same range are replaced.
 */
public final class EmojiProcessor {
    private static SparseIntArray drawables; // code point -> drawable id

    private EmojiProcessor() {
    }

    public static void process(EmojiRequest request) {
        Spannable text = request.getText();
        int start = Math.max(0, Math.min(text.length(), request.getTextStart()));
        int end = request.getTextLength() < 0 ? text.length() : Math.min(text.length(), start + request.getTextLength());
        for (EmojiDrawableSpan span : text.getSpans(start, end, EmojiDrawableSpan.class)) text.removeSpan(span);
        if (request.getUseSystemDefault()) return;
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            int resourceId = drawables().get(codePoint, 0);
            if (resourceId != 0) {
                text.setSpan(new EmojiDrawableSpan(request.getContext(), resourceId, request.getEmojiSize(), request.getEmojiAlignment(),
                        request.getTextSize(), request.getEmojiSize(), request.getEmojiSize()), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static synchronized SparseIntArray drawables() {
        if (drawables == null) {
            drawables = new SparseIntArray();
            EmojiMaps.INSTANCE.putPrimaryMappings(drawables);
            EmojiMaps.INSTANCE.putAltMappings(drawables);
        }
        return drawables;
    }
}
