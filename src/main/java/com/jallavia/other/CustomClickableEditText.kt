/*
 * Keeps a raw copy of the typed text in which each chosen mention is stored as "#name|id#", and
 * shows a rendered copy in which only the name appears, colored and not underlined. The
 * TextWatcher mirrors each user edit into the raw StringBuilder. It uses the recorded mention
 * ranges to turn a visible cursor position into a raw one, and it emits the text typed after the
 * last '@' as a search query. Picking a suggestion, or deleting into a mention, edits the raw text
 * and re-renders it through the overridden setText, which also rebuilds the mention ranges.
 */
package com.jallavia.other

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.chat.jid.LogUtils
import com.network.model.HomeListResponseData
import com.network.model.HomeResponseFields
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/***
 * used for mentioning purpose from target user's list
 */
class CustomClickableEditText(context: Context, attrs: AttributeSet) : AppCompatAutoCompleteTextView(context, attrs) {

    /**
     * lengthBefore, lengthAfter and cursorStartIndex are written in onTextChanged and read in
     * afterTextChanged, which the framework calls afterwards for the same edit.
     */
    private var lengthBefore = 0
    private var lengthAfter = 0
    private var cursorStartIndex = 0
    /**
     * Number of hidden raw characters (the '#', the '|', the id and the closing '#') of mentions
     * that begin at or before the change; a visible index plus spanOffset gives the raw index.
     */
    private var spanOffset = 0
    /**
     * True while refreshText pushes the raw text back into the view, so the watcher does not
     * mirror its own rendering into the raw text.
     */
    private var settingText = false
    /**
     * Stops onSelectionChanged from acting on the selection change that its own setSelection call
     * triggers.
     */
    private var adjustingSelection = false
    private val tag: String? = CustomClickableEditText::class.simpleName
    /**
     * The same list instance is handed to the suggestion adapter, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    internal val suggestions: ArrayList<HomeResponseFields> = ArrayList()
    /**
     * Raw text with encoded mentions; getEditText returns it, and the displayed text is
     * regenerated from it on every refreshText.
     */
    private val editTextBuilder: StringBuilder = StringBuilder()
    /**
     * Text typed between the last '@' and the cursor; insertMention uses its length to know how
     * many raw characters to replace.
     */
    private val mentionQuery: StringBuilder = StringBuilder()
    /**
     * One entry per rendered mention, in displayed-text coordinates, rebuilt on every setText.
     */
    private var mentionSpans: ArrayList<MentionUserRange> = ArrayList<MentionUserRange>()
    private val stringSubject: PublishSubject<String> by lazy { PublishSubject.create<String>() }
    /**
     * Called by the adapter when a suggestion is picked; assigning another lambda replaces the
     * default insertion of the mention.
     */
    var onAdapterItemClickListener: (pUserData: HomeResponseFields) -> Unit = { pUserData ->
        insertMention(pUserData)
    }
    private val userListAdapter: SuggestionAdapter by lazy {
        SuggestionAdapter(context, R.layout.custom_text_view, suggestions) {
            onAdapterItemClickListener(it)
        }
    }

    init {
        setupTextWatcher()
    }

    private fun setupTextWatcher() {
        requestFocus()
        setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (settingText) return
                // The lookup uses the start of the changed region, so mentions that begin after
                // the edit add no offset.
                updateSpanOffset(cursorStartIndex - lengthAfter)
                // Pure deletion: characters were removed and none were added.
                if (lengthBefore > lengthAfter && lengthAfter == 0) {
                    try {
                        val pos = cursorStartIndex + spanOffset
                        val spans: Array<out ClickableSpan> = text.getSpans(0, text.length, ClickableSpan::class.java)
                        var removedSpan: ClickableSpan? = null
                        for (i in spans.indices) {
                            val span = spans[i]
                            val start = text.getSpanStart(span)
                            // The +1 makes the character right after a span count as part of it,
                            // so backspacing over the space that follows a mention removes the
                            // whole mention.
                            val end = text.getSpanEnd(span) + 1
                            if (start <= cursorStartIndex && end > cursorStartIndex) {
                                removedSpan = span
                                break
                            }
                        }
                        if (removedSpan != null) {
                            log("remove this $removedSpan")
                        }
                        if (removedSpan != null) {
                            // Raw bounds of the mention being deleted: the opening '#' found by
                            // searching back from pos - 2, and its closing '#' as the inclusive end.
                            val start = editTextBuilder.lastIndexOf('#', pos - 2)
                            val end = editTextBuilder.indexOf('#', start + 1)
                            removeMention(start, end)
                            refreshText()
                        } else {
                            // Plain deletion: the same number of characters is removed from the
                            // raw text at the mapped position. For example, deleting 3 characters
                            // with pos 10 calls deleteCharAt(10) three times, and each call shifts
                            // the rest left.
                            val diff: Int = (lengthBefore - lengthAfter)
                            log("removed postion $pos removed char ${editTextBuilder[pos]} and string:$editTextBuilder")
                            if (diff > 1) {
                                for (i in 1..diff) {
                                    editTextBuilder.deleteCharAt(pos)
                                }
                            } else {
                                editTextBuilder.deleteCharAt(pos)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (lengthAfter > 0 && editable != null) {
                    try {
                        // More than one character arrived at once, or existing characters were
                        // replaced, as with a paste or an autocomplete replacement. The
                        // lengthBefore replaced characters are dropped first, then the new chunk
                        // is inserted.
                        if (lengthAfter > 1 || lengthBefore > 0) {
                            // Start of the new chunk in visible coordinates, moved into raw
                            // coordinates; the replaced characters sit at this same raw index, so
                            // deleting there lengthBefore times removes them.
                            var insertPos = cursorStartIndex - lengthAfter + spanOffset
                            for (i in 0 until lengthBefore) {
                                try {
                                    if (editTextBuilder.isNotEmpty()) {
                                        val length = editTextBuilder.length
                                        if (insertPos >= 0 && length > insertPos)
                                            editTextBuilder.deleteCharAt(insertPos)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            val substring = editable.subSequence((cursorStartIndex) - lengthAfter, cursorStartIndex).toString()
                            editTextBuilder.insert(insertPos, substring)
                        } else {
                            // A single typed character sits just before the cursor in the view, so
                            // it goes into the raw text at cursor minus one plus the hidden
                            // offset; for example, cursor 6 with spanOffset 5 inserts at raw index
                            // 10.
                            val char = editable[cursorStartIndex - 1]
                            editTextBuilder.insert(cursorStartIndex + spanOffset - 1, char)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Only when an '@' lies before the cursor is the text between it and the cursor
                // emitted as the current query; for example, "hi @jo" with the cursor at 6 emits
                // "jo".
                if (editable != null && editable.lastIndexOf("@") in 0 until selectionStart) {
                    mentionQuery.clear()
                    mentionQuery.append(editable.subSequence(editable.lastIndexOf("@") + 1, selectionStart).toString())
                    getTextChangeObservable().onNext(mentionQuery.toString())
                }

             log("text $text  ,,,, builder $editTextBuilder ..... editable $editable")
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                log("Before text $text  ,,,, builder $editTextBuilder ..... editable $editableText")
                log("BeforecursorStartIndex : $cursorStartIndex start: $start lengthBefore : $lengthBefore lengthAfter: $lengthAfter")
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // A deletion leaves the cursor at the change start; an insertion leaves it after
                // the count new characters.
                if (count == 0) {
                    cursorStartIndex = start
                } else {
                    cursorStartIndex = start + count
                }
                lengthBefore = before
                lengthAfter = count
                log("cursorStartIndex : $cursorStartIndex start: $start lengthBefore : $lengthBefore lengthAfter: $lengthAfter")
            }
        })
    }

    private fun log(s: String) {
        LogUtils.logError(tag, s)
    }

    /***
     * insert the mention into editText
     */
    private fun insertMention(pUserData: HomeResponseFields) {
        // The last '@' in the raw text marks where the query being completed starts.
        val atPosition = editTextBuilder.lastIndexOf("@")
        // The loop runs mentionQuery.length + 1 times, which removes the '@' and the query after
        // it; for example, "hi @jo" with query "jo" leaves "hi ".
        for (i in 0..mentionQuery.length) {
            editTextBuilder.deleteCharAt(atPosition)
        }
        val mentionUsername = pUserData.vName
        val mentionText = buildString {
            append("#")
            append(mentionUsername)
            append("|")
            append(pUserData.iUserId.toString())
            append("#")
        }
        // The mention is padded with a space on each side; the trailing space is the character
        // that the +1 in span matching treats as part of the mention.
        editTextBuilder.insert(atPosition, " $mentionText ")
        refreshText()
    }

    /***
     * remove the span
     */
    @SuppressLint("DefaultLocale")
    private fun removeMention(start: Int, end: Int) {
        // start and end are the raw indices of the opening and closing '#', both inclusive; the
        // text after '|' is only logged.
        val currentMentionString = editTextBuilder.substring(start, end + 1)
        val mentionUsername = currentMentionString.substring(1 + currentMentionString.indexOf('|'), currentMentionString.length - 1)
        log("Removed User name > $currentMentionString and Removed UserId > $mentionUsername")
        // One extra character before the opening '#' is dropped as well, the space that
        // insertMention puts there. For example, "a #Jo|7# b" with start 2 and end 7 becomes "a" +
        // " b" = "a b". At index 0 there is nothing before the mention to drop.
        if (start > 0) {
            val beforeText: String = editTextBuilder.toString()
            editTextBuilder.clear()
            editTextBuilder.append(beforeText.substring(0, start - 1)) // start before deleted mention
            editTextBuilder.append(beforeText.substring(end + 1, beforeText.length)) // end after deleted mention
        } else {
            val beforeText: String = editTextBuilder.toString()
            editTextBuilder.clear()
            editTextBuilder.append(beforeText.substring(end + 1, beforeText.length)) // end after deleted mention
        }
    }

    /***
     * refresh the text so that mention will be shown
     */
    private fun refreshText() {
        // With the flag set, afterTextChanged returns at once instead of applying the rendered
        // text to the raw builder a second time.
        settingText = true
        setText(editTextBuilder)
        settingText = false
    }

    /***
     * sum up the hidden characters of the mentions that start before the cursor
     */
    @SuppressLint("DefaultLocale")
    private fun updateSpanOffset(cursorStartIndex: Int) {
        try {
            spanOffset = 0
            for (mention in mentionSpans) {
                // For example, one mention "#John|42#" starting at visible index 3 carries
                // changeOffset 5, so any cursor at 3 or later maps to a raw position 5 characters
                // further on.
                if (cursorStartIndex >= mention.startIndex) spanOffset += mention.changeOffset
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the raw text, including the encoded mentions, not the displayed names.
     */
    fun getEditText(): String = editTextBuilder.toString()

    /**
     * The string is taken in the raw "#name|id#" encoding and rendered by refreshText.
     */
    fun setEditText(string: String) {
        editTextBuilder.clear()
        editTextBuilder.append(string)
        refreshText()
    }

    /**
     * Emits the query after the last '@' on edits; as a PublishSubject, it only reaches
     * subscribers that are present at that time.
     */
    fun getTextChangeObservable(): Subject<String> = stringSubject


    fun clearEditText() {
        editTextBuilder.clear()
        refreshText()
    }

    fun isEditTextEmpty(): Boolean {
        return editTextBuilder.toString().isEmpty()
    }

    /***
     * set the adapter into auto complete view
     */
    fun setAdapter(mUserResponseData: HomeListResponseData?) {
        // A threshold of 1 lets the dropdown filter from one typed character.
        threshold = 1
        // When the data or its list is null, the previous suggestions stay.
        mUserResponseData?.homeList?.let { userDataList ->
            suggestions.clear()
            userListAdapter.notifyDataSetChanged()
            for (pUserData in userDataList) {
                if (mentionSpans.isNotEmpty()) {
                    // Users who already have a rendered mention are left out of the suggestions.
                    if (mentionSpans.any { it.userId == pUserData.iUserId?.toLong() }.not()) {
                        suggestions.add(pUserData)
                    }
                } else {
                    suggestions.add(pUserData)
                }
            }
        }

        // The lazily built adapter is attached once; later calls only refresh it.
        if (adapter == null) {
            setAdapter(userListAdapter)
        }
        userListAdapter.notifyDataSetChanged()
    }

    /***
     * Override the text so that previously added mentions are shown in the primary color
     */
    @SuppressLint("SetTextI18n")
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val builder = SpannableStringBuilder()
        if (text != null) {
            mentionSpans?.clear()
            var i = 0
            while (i < text.length) {
                try {
                    var mentionEndIndex = 0
                    // The indexes are one past each '#', so 0 means not found. For example, "hi
                    // #Jo|7#" gives start 4, end 9 and divider 6, so the display gets "hi "
                    // followed by the span "Jo".
                    val mentionStartIndex = text.indexOf('#', i) + 1
                    if (mentionStartIndex > 0) {
                        mentionEndIndex = text.indexOf('#', mentionStartIndex) + 1
                        val mentionDividerIndex = text.indexOf('|', mentionStartIndex)
                        if (mentionEndIndex > 0 && mentionDividerIndex > 0) {
                            // A non-numeric id throws here, which sends the rest of the text to
                            // the catch as plain text.
                            val mentionUserId = text.subSequence(mentionDividerIndex + 1, mentionEndIndex - 1).toString().toLong()

                            builder.append(text.subSequence(i, mentionStartIndex - 1).toString())

                            val mentionString = SpannableString(text.subSequence(mentionStartIndex, mentionDividerIndex).toString())

                            mentionString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, mentionString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mentionString.setSpan(NoUnderlineSpan(), 0, mentionString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            val start = builder.length
                            builder.append(mentionString)
                            val end = builder.length

                            mentionSpans.add(
                                MentionUserRange(
                                    userId = mentionUserId,
                                    startIndex = start,
                                    endIndex = end,
                                    changeOffset = text.subSequence(mentionDividerIndex + 1, mentionEndIndex - 1).toString().length + 3
                                )
                            )
                            i = mentionEndIndex
                            continue
                        }
                    }
                    // Add the remaining text.
                    builder.append(text.subSequence(i, text.length).toString())
                    i = text.length
                } catch (e: Exception) {
                    // Malformed mention: keep the rest as plain text
                    builder.append(text.subSequence(i, text.length).toString())
                    i = text.length
                }
            }
        }
        super.setText(builder, type)
        // The cursor goes to the end after every render, including after insertMention and
        // removeMention.
        setSelection(builder.length)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Only interior positions are checked. A cursor that lands inside a mention name, or just
        // after it, is moved to one past the span's end, so the name cannot be edited directly; an
        // out-of-range setSelection is ignored.
        if (selStart > 0 && selEnd < text.length && !adjustingSelection) {
            val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
            var span: ClickableSpan? = null
            for (i in spans.indices) {
                val candidate = spans[i]
                val start = text.getSpanStart(candidate)
                val end = text.getSpanEnd(candidate) + 1
                if (start <= selStart && end > selStart) {
                    span = candidate
                    break
                }
            }
            if (span != null) {
                // Set before setSelection, which calls back into this method.
                adjustingSelection = true
                try {
                    setSelection(text.getSpanEnd(span) + 1)
                } catch (e: Exception) {
                }
                adjustingSelection = false
            }
        }
    }

    override fun showDropDown() {
        // Shifts the dropdown up by 100 pixels per suggestion; for example, 3 suggestions give
        // -300.
        dropDownVerticalOffset = -(suggestions.size * 100)
        super.showDropDown()
    }

    /***
     * remove the underline
     */
    class NoUnderlineSpan : ClickableSpan() {

        /**
         * Taps do nothing; the span marks the mention ranges that afterTextChanged and
         * onSelectionChanged look up.
         */
        override fun onClick(textView: View) {
        }

        /**
         * Removes the underline that ClickableSpan draws by default.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
}
