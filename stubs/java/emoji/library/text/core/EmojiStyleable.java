// Replacement for the emoji text library's core (emoji.library.text.core), which no registry here serves.
package emoji.library.text.core;

/**
 * The attribute set the emoji views read (emojiSize, emojiAlignment, emojiUseSystemDefault, emojiTextStart,
 * emojiTextLength). The app declares no such attributes in its resources, so nothing in a layout can set them:
 * the set holds no attribute ids and every view reads its defaults.
 */
public final class EmojiStyleable {
    public static final int[] EmojiTextView = new int[5];
    public static final int EmojiTextView_emojiSize = 0;
    public static final int EmojiTextView_emojiAlignment = 1;
    public static final int EmojiTextView_emojiUseSystemDefault = 2;
    public static final int EmojiTextView_emojiTextStart = 3;
    public static final int EmojiTextView_emojiTextLength = 4;

    private EmojiStyleable() {
    }
}
