/*
 * Shows a screen with a toolbar and a create button. A click, made only while AppUtils reports a
 * network connection, compares the chosen category with the car string. It then opens
 * SellCarActivity with the result in "is_car_Sell", requesting a result under code 179. When that
 * request returns RESULT_OK, this screen closes and starts the intent sent back as the result.
 */
package com.jallavia.ads

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils

class CreateAdActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_create_ad)

        setupToolbar()
        this.findViewById<AppCompatButton>(ViewIds.btnCreateAd).setOnClickListener(this)
    }

    private fun setupToolbar() {
        this.findViewById<AppCompatImageView>(ViewIds.imgBack).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.angle_left
            )
        )
        this.findViewById<AppCompatImageView>(ViewIds.imgRightNav)
            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bell))
        setToolbarTitle(getString(R.string.create_ads), true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 179 must match the request code used when launching SellCarActivity below.
        if (requestCode == 179 && resultCode == RESULT_OK) {
            finish()
            // The intent returned by SellCarActivity is launched as the next screen while this one
            // finishes.
            this.startActivity(data)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // The clicked view is matched against the button found by id.
            this.findViewById<AppCompatButton>(ViewIds.btnCreateAd) -> {
                // With no connection the click is dropped with no feedback from this code.
                if (!AppUtils.isNetworkConnected(this)) return
                val spinnerCategory: Spinner = this.findViewById<AppCompatSpinner>(ViewIds.spinnerCategory)
                // The flag is true only when the selected item equals the car string.
                val isSellCar: Boolean = spinnerCategory.selectedItem.equals(getString(R.string.car))

                val intent: Intent =
                    Intent(this, SellCarActivity::class.java).putExtra("is_car_Sell", isSellCar)
                startActivityForResult(intent, 179)
            }
        }
    }
}
