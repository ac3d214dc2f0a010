/*
 * Provides an editable text field that runs EmojiProcessor over its own text when it is created
 * and again after every text change. Emoji size, alignment and the system-default flag come from
 * the EmojiTextView styleable attributes. Registered EmojiEditListener instances hear about two
 * events: gaining focus, and back being released while the field handles keys before the input
 * method.
 */
package br.com.evdalor.emojilibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import br.com.evdalor.emojilibrary.view.listener.EmojiEditListener
import emoji.library.text.core.EmojiStyleable
import emoji.library.text.core.model.EmojiRequest
import emoji.library.text.core.util.EmojiProcessor

class EmojiEditText : AppCompatEditText {

    private val listeners: MutableList<EmojiEditListener> = mutableListOf()
    private var focused: Boolean = false
    private var emojiSize: Int = 0
    private var emojiAlignment: Int = 0
    private var useSystemDefault: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        loadAttributes(attrs)
        updateEmoji()
        // Only gaining focus is forwarded to listeners; losing focus does not change `focused` or
        // notify anyone.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                focused = true
                listeners.forEach { it.onFocusGained() }
            }
        }
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, EmojiStyleable.EmojiTextView)

        emojiSize = typedArray.getDimension(EmojiStyleable.EmojiTextView_emojiSize, textSize).toInt()
        // Alignment defaults to 1 when the attribute is absent.
        emojiAlignment = typedArray.getInt(EmojiStyleable.EmojiTextView_emojiAlignment, 1)
        useSystemDefault = typedArray.getBoolean(EmojiStyleable.EmojiTextView_emojiUseSystemDefault, false)
        typedArray.recycle()
    }

    private fun updateEmoji() {
        // The current text is passed with the emoji size, alignment and the text size truncated to
        // whole pixels.
        val request = EmojiRequest(context, text!!, emojiSize, emojiAlignment, textSize.toInt(), useSystemDefault = useSystemDefault)
        EmojiProcessor.process(request)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release hides the keyboard, clears focus and notifies listeners. Both press
            // and release return true, so the back key is consumed before the input method or the
            // activity sees it.
            if (event.action == KeyEvent.ACTION_UP) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
                clearFocus()

                listeners.forEach { it.onBackPressed() }
            }
            return true
        }
        // Only back is reported as handled at this stage; other keys go on to the input method.
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Every edit rescans the whole text, and the superclass handler is not called.
        updateEmoji()
    }

}
