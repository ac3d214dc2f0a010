/*
 * Shows a user's profile image full screen, with the user's name as the toolbar title. Both values
 * come from the launching intent's extras, "userprofile" for the image and "name" for the title.
 */
package com.jallavia.business

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.ImageLoader

class UserProfileImageActivity : BaseActivity() {
    private var userName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
                R.layout.activity_user_image
        )
        try {
            val image = intent.getStringExtra("userprofile")
            // "name" must be present. Otherwise the exception is caught below, and the screen
            // keeps its bare layout with no title, back handler or image.
            userName = intent.getStringExtra("name")!!
            setToolbarTitle(userName, true, true)
            findViewById<AppCompatImageView>(ViewIds.imgBack).apply {
                setImageDrawable(ContextCompat.getDrawable(this@UserProfileImageActivity, R.drawable.angle_left))
            }
            // The right-nav button has no use here, so it is removed from the layout.
            findViewById<AppCompatTextView>(ViewIds.tvRightNav).apply {
                visibility = View.GONE
            }
            findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })

            // If the image is null or fails to load, the placeholder drawable is shown as the
            // error image.
            ImageLoader.with(this@UserProfileImageActivity)
                 .load(image)
                 .error(R.drawable.placeholder)
                 .into(findViewById<View>(ViewIds.imgUserProfile) as AppCompatImageView)

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
