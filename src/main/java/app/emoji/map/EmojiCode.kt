package app.emoji.map

/**
 * One emoji as text, as an emoji picker offers it: [emoji] is the string to insert (one code point,
 * which may be a UTF-16 surrogate pair).
 */
class EmojiCode private constructor(val emoji: String) {

    override fun equals(other: Any?): Boolean = other is EmojiCode && other.emoji == emoji

    override fun hashCode(): Int = emoji.hashCode()

    override fun toString(): String = emoji

    companion object {
        /** The emoji for a Unicode code point, e.g. 0x1f38d. */
        @JvmStatic
        fun fromCodePoint(codePoint: Int): EmojiCode = EmojiCode(String(Character.toChars(codePoint)))

        /** The emoji for a single BMP character, e.g. '\u260e'. */
        @JvmStatic
        fun fromChar(ch: Char): EmojiCode = EmojiCode(ch.toString())
    }
}
