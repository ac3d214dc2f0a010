package com.jallavia.notification

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import org.apache.commons.lang3.StringEscapeUtils

/**
 * Shows the text of an announcement, passed in the "announcement" extra as the server sends it
 * (escaped, as the notification list shows it).
 */
class AnnouncementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)
        setToolbarTitle(getString(R.string.lbl_announcement), true, true)
        val announcement = intent.getStringExtra("announcement") ?: ""
        findViewById<AppCompatTextView>(ViewIds.tvDescription).text = StringEscapeUtils.unescapeJava(announcement)
    }
}
