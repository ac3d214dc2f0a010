/*
 * Draws an emoji image inline in text as a span. getDrawable loads the image once through
 * EmojiDrawableLoader and scales it to `size` pixels high, keeping its aspect ratio. It then
 * shifts the bounds down so the image sits in the middle of `lineHeight`. draw only reads the
 * field that getDrawable fills, so getDrawable must have succeeded before the span is drawn.
 */
package br.com.evdalor.emojilibrary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.util.Log
import emoji.library.text.core.util.drawable.EmojiDrawableLoader
import java.lang.ref.WeakReference

class EmojiDrawableSpan(
    private val context: Context,
    private val resourceId: Int,
    private val size: Int,
    verticalAlignment: Int,
    private val lineHeight: Int,
    private var drawHeight: Int = size,
    private var drawWidth: Int = size
) : DynamicDrawableSpan(verticalAlignment) {

    companion object {
        private val TAG = EmojiDrawableSpan::class.simpleName
    }

    /**
     * Half of the spare room between lineHeight and the drawn height, used as the top of the
     * bounds; for example lineHeight 60 and size 48 give 6.
     */
    private var verticalPadding: Int = 0

    // keeps a reference to the drawable after first cache
    private var drawable: Drawable? = null
    // weak reference handed out while drawing
    private var drawableRef: WeakReference<Drawable>? = null

    /**
     * Returns the weak reference's target while it lives, otherwise rewraps the strong `drawable`
     * field, so it is null only until getDrawable has stored a drawable.
     */
    private val cachedDrawable: Drawable?
        get() {
            val d: Drawable? = drawableRef?.get()
            if (d != null) return d
            drawableRef = WeakReference(drawable)
            return drawableRef?.get()
        }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()

        val drawable = cachedDrawable!!
        // By default the bottom of the bounds lands on the span's bottom: bottom 100 with bounds
        // bottom 54 gives a shift of 46.
        var transY = bottom - drawable.bounds.bottom
        if (mVerticalAlignment == ALIGN_BASELINE) {
            val centerY = top + (bottom - top) / 2
            // The bounds already start at verticalPadding, so it is subtracted again to centre the
            // image: top 0, bottom 60, height 48 and padding 6 give 30 - 24 - 6 = 0, and the image
            // fills 6..54.
            transY = centerY - (cachedDrawable!!.bounds.bottom - cachedDrawable!!.bounds.top) / 2 - verticalPadding
        }

        canvas.translate(x, transY.toFloat())
        cachedDrawable!!.draw(canvas)
        // Restoring undoes the translate so later drawing on this canvas starts from the original
        // origin.
        canvas.restore()
    }

    override fun getDrawable(): Drawable {
        if (drawable == null) {
            try {
                drawable = EmojiDrawableLoader.load(context, resourceId)

                drawHeight = size
                // Multiplying before dividing keeps the aspect ratio with integer maths: size 48
                // and an intrinsic size of 72x64 give 48 * 72 / 64 = 54.
                drawWidth = drawHeight * drawable!!.intrinsicWidth / drawable!!.intrinsicHeight
                verticalPadding = (lineHeight - drawHeight) / 2

                drawable!!.setBounds(0, verticalPadding, drawWidth, verticalPadding + drawHeight)
            } catch (e: Exception) {
                // A failed load leaves the field null, so a later call tries the load again.
                Log.e(TAG, e.message ?: "Unable to get drawable")
            }
        }
        return drawable!!
    }
}
