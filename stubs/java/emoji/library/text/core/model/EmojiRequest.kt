// Replacement for the emoji text library's core (emoji.library.text.core), which no registry here serves.
package emoji.library.text.core.model

import android.content.Context
import android.text.Spannable

/**
 * What to process: the emoji in [text] from [textStart] for [textLength] chars (-1: to the end), drawn at
 * [emojiSize] px with [emojiAlignment] (a DynamicDrawableSpan alignment) in lines of [textSize] px, or left to
 * the system's font when [useSystemDefault].
 */
class EmojiRequest(
    val context: Context,
    val text: Spannable,
    val emojiSize: Int,
    val emojiAlignment: Int,
    val textSize: Int,
    val textStart: Int = 0,
    val textLength: Int = -1,
    val useSystemDefault: Boolean = false
)
