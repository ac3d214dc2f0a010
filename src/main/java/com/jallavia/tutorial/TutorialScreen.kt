/*
 * Hosts the tutorial: a welcome overlay on top of a four-page ViewPager whose pages are
 * TutorialPageFragment instances. onCreate picks the overlay background by language, wires the
 * adapter, records that the tutorial was seen, and sets up the skip, start and page listeners. The
 * skip label follows the selected page, and both skip views share one exit path that either
 * returns to the caller or opens the home screen. A parallax transformer shifts each page's image
 * as it scrolls.
 */
package com.jallavia.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.PrefsHelper

class TutorialScreen : BaseActivity() {

    /**
     * Must stay equal to the number of positions TutorialPageFragment handles (0 to 3), because it
     * drives both the adapter count and the last-page check.
     */
    private val pageCount: Int = 4

    /*--------------------------OVERRIDE METHODS-------------------------------------------------*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_screen)
        if (getLanguage() == 1){
            findViewById<ConstraintLayout>(ViewIds.clStart).setBackgroundResource(R.drawable.ic_tut_welcome_english)
        }else{
            findViewById<ConstraintLayout>(ViewIds.clStart).setBackgroundResource(R.drawable.ic_tut_welcome_russian)
        }
        //Setting the PageAdapter to pager
        findViewById<ViewPager>(ViewIds.vpTutorial).adapter = PageAdapter(supportFragmentManager)
        //Add tutorial visited flag in prefs
        PrefsHelper.putValue(prefs, "IS_TUT_VISITED", true)

        // When the screen is opened with from_settings set to true, it just closes back to its
        // caller. Otherwise it opens HomeActivity first, and in both cases the activity finishes.
        findViewById<AppCompatTextView>(ViewIds.tvSkip).setOnClickListener {
            if (intent.getBooleanExtra("from_settings", false)) {
                finish()
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
            }
            finish()
        }

        findViewById<AppCompatTextView>(ViewIds.tvSkipNow).setOnClickListener{
            // Delegates to tvSkip so that both views use the same exit logic.
            findViewById<AppCompatTextView>(ViewIds.tvSkip).performClick()
        }

        findViewById<AppCompatButton>(ViewIds.btnStart).setOnClickListener{
            // Hiding the welcome overlay reveals the pager underneath it.
            findViewById<ConstraintLayout>(ViewIds.clStart).visibility = View.GONE
        }

        //Adding callback listener to ViewPager
        findViewById<ViewPager>(ViewIds.vpTutorial).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
            // Switches the skip label to "done" on the last page
            override fun onPageSelected(position: Int) {
                // With pageCount 4, only position 3 shows the done label, and moving back to an
                // earlier page restores skip_for_now.
                if (position == pageCount - 1) {
                    findViewById<AppCompatTextView>(ViewIds.tvSkip).text = getString(R.string.done)
                } else {
                    findViewById<AppCompatTextView>(ViewIds.tvSkip).text = getString(R.string.skip_for_now)
                }
            }
        })
        findViewById<ViewPager>(ViewIds.vpTutorial).setPageTransformer(false, PageTransformer())
    }


    /***********************************************************************************************
     ******************
     * @uses Fragment adapter for tutorial
     ***********************************************************************************************
     *********************/
    private inner class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return TutorialPageFragment().newInstance(position)
        }

        override fun getCount(): Int {
            return pageCount
        }
    }

    class PageTransformer : ViewPager.PageTransformer {
        /**
         * For pages within one width of centre, the image is shifted against the page's movement
         * by half the page width per unit of position. For example, a 1080 px page at position 0.5
         * gets translationX = -0.5 * 540 = -270. pageWidth / 2 is integer division, so an odd
         * width rounds down.
         */
        override fun transformPage(view: View, position: Float) {
            val pageWidth: Int = view.width
            when {
                position < -1 -> { // [-Infinity,-1)
                    view.alpha = 1F
                }
                position <= 1 -> {
                    val imgTut:AppCompatImageView = view.findViewById(ViewIds.imgTut)
                    imgTut.translationX = -position * (pageWidth / 2) //Half the normal speed
                }
                else -> { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.alpha = 1F
                }
            }
        }
    }
}
