package com.jallavia.authentication

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import app.callbacks.AuthListener
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.other.CustomViewPager
import com.jallavia.chat.jid.LogUtils

/**
 * SignUpActivity
 *
 * This activity handles the user sign-up flow including:
 *
 *  - Step 1: Initial sign-up details
 *  - Step 2: Sign-up type
 *  - Step 3: OTP verification
 *
 * This Activity uses a ViewPager (CustomViewPager) to slide between fragments.
 */
class SignUpActivity : BaseActivity(), AuthListener {

    //region region Companion
    companion object {

        /**
         * Sign-up form data shared between the steps.
         */
        var sharedFormData: SignUpData = SignUpData()

    }
    //endregion

    //region region onCreate
    /**
     * onCreate
     *
     * - Sets content view
     * - Initializes toolbar
     * - Initializes view pager
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        setupToolbar()
        setupViewPager()
    }
    //endregion region

    //region region setupToolbar
    /**
     * setupToolbar
     *
     * Sets the custom title and the back arrow.
     */
    private fun setupToolbar() {

        // Custom toolbar title (Static)
        findViewById<AppCompatTextView>(ViewIds.textTitle).text =
            getString(R.string.sign_up)

        // Custom back navigation icon
        findViewById<AppCompatImageView>(ViewIds.imgBack)
            .setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(ViewIds.imgBack).setImageResource(R.drawable.angle_left)
    }
    //endregion region

    //region region setupViewPager
    /**
     * setupViewPager
     *
     * Sets up the ViewPager adapter and handles:
     *  - swipe disabled
     *  - title update based on page
     *  - page indicators (step selector circles)
     */
    private fun setupViewPager() {

        findViewById<CustomViewPager>(ViewIds.vpSignUp).adapter = SignUpPagerAdapter(supportFragmentManager)

        // Disable swipe between steps
         findViewById<CustomViewPager>(ViewIds.vpSignUp).setPagingEnabled(false)
         // With three pages, a limit of 3 keeps every step's fragment alive. Input entered on one
         // step therefore survives moving to another, and the fragments for pages 1 and 2 exist
         // when onAuthenticated casts them.
         findViewById<CustomViewPager>(ViewIds.vpSignUp).offscreenPageLimit = 3

        findViewById<CustomViewPager>(ViewIds.vpSignUp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                LogUtils.logVerbose("VIR", "")
            }

            // Called after page is selected, use this to manage UI indicators
            override fun onPageSelected(position: Int) {
                // Positions 0 to 2 are the three steps, and the title is the same on all of them.
                // imgSelector fills from page 1 onward and imgSelectorThird only on page 2;
                // position 0 resets both to the bordered style.
                if (position == 0) {
                    // Step 1 selected
                    findViewById<AppCompatTextView>(ViewIds.textTitle).text = getString(R.string.sign_up)

                    findViewById<AppCompatImageView>(ViewIds.imgSelector)
                        .setBackgroundResource(R.drawable.bg_circle_white_border)

                    findViewById<AppCompatImageView>(ViewIds.imgSelectorThird)
                        .setBackgroundResource(R.drawable.bg_circle_white_border)
                } else if (position == 1) {
                    // Step 2 selected (Sign-up type)
                    findViewById<AppCompatTextView>(ViewIds.textTitle).text = getString(R.string.sign_up)
                    findViewById<AppCompatImageView>(ViewIds.imgSelector)
                        .setBackgroundResource(R.drawable.bg_circle_white)
                    findViewById<AppCompatImageView>(ViewIds.imgSelectorThird)
                        .setBackgroundResource(R.drawable.bg_circle_white_border)
                } else {
                    // Step 3 selected (OTP Screen)
                    findViewById<AppCompatTextView>(ViewIds.textTitle).text = getString(R.string.sign_up)
                    findViewById<AppCompatImageView>(ViewIds.imgSelector)
                        .setBackgroundResource(R.drawable.bg_circle_white)
                    findViewById<AppCompatImageView>(ViewIds.imgSelectorThird)
                        .setBackgroundResource(R.drawable.bg_circle_white)
                }

                LogUtils.logVerbose("VIR", "position->" + position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                LogUtils.logVerbose("VIR", "")
            }

        })

    }
    //endregion region

    //region region onBackPressed
    /**
     * Handles back press navigation through ViewPager
     *
     * If user is on Step 2 → goes back to step 1
     * Otherwise exits activity normally.
     */
    override fun onBackPressed() {

        // Only page 1 steps back to page 0. Back on page 0 or on the OTP page leaves the activity.
        val currentPosition = findViewById<CustomViewPager>(ViewIds.vpSignUp).getCurrentItem()

        if (currentPosition == 1) {
            // Custom back handling → step 2 → step 1
            findViewById<CustomViewPager>(ViewIds.vpSignUp).currentItem = 0
        } else {
            // Default exit
            super.onBackPressed()
        }
    }
    //endregion

    //region region onRequestPermissionsResult
    /**
     * Forwards permission results to the fragments.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The activity's own location request (made after verification) is answered here too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every fragment receives every permission result, so each fragment must ignore request
        // codes it did not issue.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    //endregion region

    //region region onActivityResult
    /**
     * Forwards activity results to the fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // As with permissions, all fragments get each result and must filter by their own
        // requestCode.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion

    //region region Interface callback
    /**
     * onAuthenticated
     *
     * Passes the sign-up data to the sign-up type page and the OTP page.
     */
    override fun onAuthenticated(mData: SignUpData) {

        // Set second page data (sign-up type)
        var signUpTypeFragment: SignUpTypeFragment = findViewById<CustomViewPager>(ViewIds.vpSignUp).adapter!!.instantiateItem(findViewById<CustomViewPager>(ViewIds.vpSignUp), 1) as SignUpTypeFragment
        // The casts rely on the adapter order: page 1 is SignUpTypeFragment and page 2 is
        // OtpFragment. Reordering the pages makes these casts throw ClassCastException.
        signUpTypeFragment.populateFields(mData)
        // Set third page data (OTP)
        var otpFragment : OtpFragment = findViewById<CustomViewPager>(ViewIds.vpSignUp).adapter!!.instantiateItem(findViewById<CustomViewPager>(ViewIds.vpSignUp), 2) as OtpFragment
        otpFragment.bindData(mData)
    }
    //endregion

    //region region MyPagerAdapter
    /**
     * Adapter for SignUp steps.
     */
    private inner class SignUpPagerAdapter(
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, 1) {

        /**
         * The position-to-fragment order here must stay in line with the casts in onAuthenticated,
         * the indicator handling in the page listener, and the back handling. Positions above 2
         * fall back to the OTP fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return SignUpStep1Fragment()
                1 -> return SignUpTypeFragment()
                2 -> return OtpFragment()
                else -> return OtpFragment()
            }
        }

        override fun getCount(): Int {
            // Three pages, one per step, matching the three positions handled above.
            return 3
        }


    }
    //endregion
}
