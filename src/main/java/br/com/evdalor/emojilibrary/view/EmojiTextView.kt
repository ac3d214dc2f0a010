/*
 * Shows text with emoji images. Every setText copies the incoming text into a
 * SpannableStringBuilder and, if it is non-empty, runs EmojiProcessor over it. The call uses the
 * size, alignment, start and length read from the EmojiTextView attributes. The builder, not the
 * original text, is what the TextView finally shows.
 */
package br.com.evdalor.emojilibrary.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import emoji.library.text.core.EmojiStyleable
import emoji.library.text.core.model.EmojiRequest
import emoji.library.text.core.util.EmojiProcessor

class EmojiTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyle: Int = 0) : AppCompatTextView(context!!, attrs, defStyle) {

    private var emojiSize: Int = 0
    private var emojiAlignment: Int = 0
    private var textStart: Int = 0
    /**
     * Defaults to -1 when the attribute is absent and is passed on unchanged with textStart.
     */
    private var textLength: Int = -1

    init {
        when {
            // Without attributes, the emoji size follows the text size and alignment stays 0,
            // whereas the XML path defaults alignment to 1.
            attrs == null -> emojiSize = textSize.toInt()
            else -> loadAttributes(attrs)
        }
        // The superclass sets the initial text before these fields are filled in, so the text is
        // set again once they hold their final values.
        setText(text)
    }

    private fun loadAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, EmojiStyleable.EmojiTextView)

        emojiSize = typedArray.getDimension(EmojiStyleable.EmojiTextView_emojiSize, textSize).toInt()
        emojiAlignment = typedArray.getInt(EmojiStyleable.EmojiTextView_emojiAlignment, 1)
        textStart = typedArray.getInteger(EmojiStyleable.EmojiTextView_emojiTextStart, 0)
        textLength = typedArray.getInteger(EmojiStyleable.EmojiTextView_emojiTextLength, -1)
        // the attribute is read but its value is not applied
        typedArray.getBoolean(EmojiStyleable.EmojiTextView_emojiUseSystemDefault, false)
        typedArray.recycle()
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val spannableStringBuilder = SpannableStringBuilder(text)
        // Empty text skips processing but is still handed to the superclass.
        if (text.isNotEmpty()) {
            context.let {
                EmojiProcessor.process(
                    EmojiRequest(
                        it,
                        spannableStringBuilder,
                        emojiSize,
                        emojiAlignment,
                        textSize.toInt(),
                        textStart,
                        textLength,
                        false
                    )
                )
            }
        }

        // The processed builder replaces the caller's text, so any emoji spans travel with it.
        super.setText(spannableStringBuilder, type)
    }

    // has no effect
    fun setUseSystemDefault(useSystemDefault: Boolean) {
    }

}
