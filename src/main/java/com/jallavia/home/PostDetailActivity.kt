/*
 * Shows the post detail layout, then invalidates the root content view so that it is redrawn on
 * the next frame.
 */
package com.jallavia.home

import android.os.Bundle
import android.view.View
import com.jallavia.R
import com.jallavia.base.BaseActivity

class PostDetailActivity : BaseActivity() {

    private fun invalidateContent() {
        window.decorView.findViewById<View>(android.R.id.content).invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        invalidateContent()
    }
}
