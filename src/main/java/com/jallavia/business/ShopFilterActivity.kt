/*
 * Shows the filter screen with a toolbar whose right-nav button is labelled as clear.
 * initListeners and setupToolbar each set this activity as that button's click listener. The
 * second call just replaces the first, and onClick has no body, so taps on it currently have no
 * effect.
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

class ShopFilterActivity : BaseActivity(),View.OnClickListener {
    private fun initListeners() {
        bindRightNavClick()

    }
    private fun bindRightNavClick() {
        findViewById<AppCompatTextView>(ViewIds.tvRightNav).setOnClickListener(this)
    }

    private fun setupToolbar() {
        findViewById<AppCompatImageView>(ViewIds.imgBack).apply {
            setImageDrawable(ContextCompat.getDrawable(this@ShopFilterActivity, R.drawable.angle_left))
        }

        findViewById<AppCompatTextView>(ViewIds.tvRightNav)
            .apply {
                text = getString(R.string.lbl_clear)
            }

        setToolbarTitle(getString(R.string.lbl_filter), isShowAppLogo = true, isShowBackBtn = true)
        findViewById<AppCompatTextView>(ViewIds.tvRightNav).setOnClickListener(this)
    }
    /**
     * Shared by every view registered with this activity; right now that is only tvRightNav.
     */
    override fun onClick(v: View) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_shop_filter
        )
        initListeners()
        setupToolbar()
    }

}
