package app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal dialog with a spinning progress bar and an optional message; the user cannot
 * close it, so its owner dismisses it when the work is done.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val messageView = TextView(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(context))
        messageView.setPadding(padding, 0, 0, 0)
        content.addView(messageView)
        setContentView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setMessage("")
    }

    /** An empty message shows the spinner alone. */
    fun setMessage(message: String) {
        messageView.text = message
        messageView.visibility = if (message.isEmpty()) TextView.GONE else TextView.VISIBLE
    }
}
