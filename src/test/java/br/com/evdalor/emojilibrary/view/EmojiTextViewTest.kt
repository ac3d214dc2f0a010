/*
 * Checks that EmojiTextView turns a private-use code point in its text into one EmojiDrawableSpan
 * built from the drawable emoji_1f48d.
 */
package br.com.evdalor.emojilibrary.view

import android.text.Spanned
import com.jallavia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmojiTextViewTest {

    @Test
    fun aPrivateUseCodePointShowsAsItsImage() {
        val view = EmojiTextView(RuntimeEnvironment.getApplication(), null)
        view.text = "Ring \uE034"
        val span = (view.text as Spanned).getSpans(0, view.text.length, EmojiDrawableSpan::class.java).single()
        // The span starts at index 5, right after the four letters and the space, so it covers
        // only the code point.
        assertEquals(5, (view.text as Spanned).getSpanStart(span))
        assertEquals(R.drawable.emoji_1f48d, shadowOf(span.drawable).createdFromResId)
    }
}
