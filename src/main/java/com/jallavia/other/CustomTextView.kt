/*
 * Renders text in which mentions are encoded as "#name|id#", so that only the name shows, colored
 * and tappable. setText walks the text, and for each complete mention it appends a ListenerSpan.
 * When tapped, that span passes the name and the id parsed from the original text to the
 * registered OnSpanClickListener. LinkMovementMethod delivers taps to the spans, and text changes
 * are pushed to a subject that exists only once it has been requested.
 */
package com.jallavia.other

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jallavia.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/***
 * used for mentioning purpose from home post list
 */
class CustomTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private var listener: OnSpanClickListener? = null

    init {
        setupView()
    }

    private fun setupView() {
        setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        movementMethod = LinkMovementMethod()
    }

    fun setListener(listener: OnSpanClickListener) {
        this.listener = listener
    }

    private var textChangeSubject: Subject<String>? = null

    /**
     * Created on the first call; before that, onTextChanged has no subject to emit to and text
     * changes are not reported.
     */
    fun getTextChangeObservable(): Subject<String> =
        textChangeSubject ?: PublishSubject.create<String>().also { textChangeSubject = it }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Emits the whole current text, not just the changed range.
        textChangeSubject?.onNext(text.toString())
    }

    /***
     * override the text so that the span can be added over tagged class
     */
    @SuppressLint("SetTextI18n")
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val builder = SpannableStringBuilder()
        if (text != null) {
            var i = 0
            while (i < text.length) {
                // indexOf returns -1 when a character is missing, so after adding 1 these indexes
                // are 0 when not found.
                val mentionStartIndex = text.indexOf('#', i) + 1
                val mentionEndIndex = text.indexOf('#', mentionStartIndex) + 1
                val mentionDividerIndex = text.indexOf('|', mentionStartIndex)

                // A mention needs an opening '#', a '|' and then a closing '#'; a lone '#' is kept
                // as plain text and the search goes on after it.
                if (mentionStartIndex > 0 && mentionEndIndex > 0 && mentionDividerIndex > 0 && mentionDividerIndex < mentionEndIndex) {
                    builder.append(text.subSequence(i, mentionStartIndex - 1).toString())

                    val mentionString = SpannableString(text.subSequence(mentionStartIndex, mentionDividerIndex).toString())

                    // The '|' index and the index one past the closing '#' are passed so that the
                    // span can cut the id out of the original text on tap.
                    val mentionClick = ListenerSpan(mentionString, mentionDividerIndex, mentionEndIndex, this, text, builder)

                    mentionString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, mentionString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mentionString.setSpan(mentionClick, 0, mentionString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    builder.append(mentionString)
                    i = mentionEndIndex
                } else if (mentionStartIndex > 0 && mentionEndIndex > 0 && mentionDividerIndex > 0) {
                    builder.append(text.subSequence(i, mentionStartIndex).toString())
                    i = mentionStartIndex
                } else {
                    builder.append(text.subSequence(i, text.length).toString())
                    i = text.length
                }
            }
        }
        super.setText(builder, type)
    }

    /***
     * using this listener
     * when user press any hash tagged word
     */
    interface OnSpanClickListener {
        fun onSpanClick(text: String, userId: Long)
    }

    /***
     * get the name of the user & user id from hash tagged
     */
    class ListenerSpan(private val string: SpannableString, private val startIndex: Int,
                       private val endIndex: Int, private val view: CustomTextView, private val sequence: CharSequence,
                       builder: SpannableStringBuilder) : ClickableSpan() {

        override fun onClick(textView: View) {
            // The id is the original text between '|' and the closing '#', parsed with toLong; the
            // name is the span's own text.
            view.listener?.onSpanClick(string.toString(), sequence.subSequence(startIndex + 1, endIndex - 1).toString().toLong())
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Removes the underline that ClickableSpan draws by default.
            ds.isUnderlineText = false
        }
    }
}
