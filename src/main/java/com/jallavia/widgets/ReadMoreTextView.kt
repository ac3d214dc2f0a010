package com.jallavia.widgets

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jallavia.R

/**
 * A text view that shows a long text cut to its first trimLength characters followed by a
 * "Read more" link; the link shows the whole text with a "Read less" link that cuts it again.
 * A new text always starts cut. Links inside the text keep working through the movement method.
 */
class ReadMoreTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** Characters shown while the text is cut. */
    private val trimLength = 240

    // Set in init: TextView's constructor calls setText before this class's fields are ready.
    private var ready = false
    private var fullText: CharSequence? = null
    private var bufferType: BufferType? = null
    private var expanded = false

    init {
        ready = true
        fullText = super.getText()
        bufferType = BufferType.SPANNABLE
        if (movementMethod == null) movementMethod = LinkMovementMethod()
        refresh()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!ready) {
            super.setText(text, type)
            return
        }
        fullText = text
        bufferType = type
        expanded = false
        refresh()
    }

    private fun refresh() {
        if (!ready) return
        super.setText(displayText(), bufferType ?: BufferType.NORMAL)
    }

    private fun displayText(): CharSequence {
        val text = fullText ?: return ""
        if (text.length <= trimLength) return text
        val builder = SpannableStringBuilder()
        val label: String
        if (expanded) {
            builder.append(text).append(" ")
            label = context.getString(R.string.read_less)
        } else {
            builder.append(text.subSequence(0, trimLength)).append("… ")
            label = context.getString(R.string.read_more)
        }
        val start = builder.length
        builder.append(label)
        builder.setSpan(ToggleSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private inner class ToggleSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            expanded = !expanded
            refresh()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }
}
