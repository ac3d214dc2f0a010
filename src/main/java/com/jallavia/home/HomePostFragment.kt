/*
 * Shows a two-page home screen: a ViewPager with LivePostFragment on page 0 and
 * BusinessListFragment on page 1, and two text tabs that switch between them. onViewCreated calls
 * setupHome, which installs the pager adapter, a page-change listener and the tab click listeners.
 * Whether the page changes by swipe or by tab tap, the tabs are recoloured through updateTabColors
 * and HomeActivity.clearSearch is called. The host activity is cast straight to HomeActivity, so
 * it must be one. Permission results go to RunTimePermission and to the Live fragment.
 */
package com.jallavia.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.events.SearchEvent
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.booleanOrDefault
import org.greenrobot.eventbus.EventBus

class HomePostFragment : BaseFragment(), View.OnClickListener {

    /**
     * Each of these two instances is created once per HomePostFragment and returned by the adapter
     * each time, so controller can receive permission results directly.
     */
    private val controller = LivePostFragment()
    private val shopController = BusinessListFragment()

    /**
     * Assigned only in setupHome, so a permission result arriving before onViewCreated would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var runTimePermission: RunTimePermission

    private fun setupHome() {
        runTimePermission = RunTimePermission(context!!)

        // Setup tabs
        if (PrefsHelper.get<Boolean>(preferences, "IS_LOGGED", false).booleanOrDefault(false)) {
            // Every branch sets textLive to VISIBLE, so the Live tab shows whatever IS_LOGGED and
            // IS_GUEST hold.
            if (PrefsHelper.get<Boolean>(preferences, "IS_GUEST", false).booleanOrDefault(false)) {
                requireView().findViewById<AppCompatTextView>(ViewIds.textLive).visibility = View.VISIBLE
            }
            else {
                requireView().findViewById<AppCompatTextView>(ViewIds.textLive).visibility = View.VISIBLE
            }
        }
        else {
            requireView().findViewById<AppCompatTextView>(ViewIds.textLive).visibility = View.VISIBLE
        }

        requireView().findViewById<ViewPager>(ViewIds.vpHomePost).adapter = HomePagerAdapter(childFragmentManager)
        // ViewPager raises any limit below 1 to 1, so with two pages both stay attached.
        requireView().findViewById<ViewPager>(ViewIds.vpHomePost).offscreenPageLimit = 0
        requireView().findViewById<ViewPager>(ViewIds.vpHomePost).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Fires for swipes and also when currentItem is changed in code, if the page really
            // changes.
            override fun onPageSelected(position: Int) {
                updateTabColors(position)
                (activity as HomeActivity).clearSearch()
            }
        })

        // The listener does not fire for the page shown at start, so the first colouring is done
        // here.
        updateTabColors(requireView().findViewById<ViewPager>(ViewIds.vpHomePost).currentItem)

        // Click
        requireView().findViewById<AppCompatTextView>(ViewIds.textShops).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(ViewIds.textLive).setOnClickListener(this)
    }

    /**
     * Page 0 gives Live black and Shops gray, and page 1 gives the reverse. Any other position
     * leaves both colours unchanged.
     */
    private fun updateTabColors(position: Int) {
        if (position == 0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.textLive).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
            requireView().findViewById<AppCompatTextView>(ViewIds.textShops).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
        } else if (position == 1) {
            requireView().findViewById<AppCompatTextView>(ViewIds.textLive).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<AppCompatTextView>(ViewIds.textShops).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
        }
    }

    /**
     * The safe calls make this do nothing when the fragment has no view.
     */
    fun resetToLive() {
        view?.findViewById<ViewPager>(ViewIds.vpHomePost)?.currentItem = 0
    }

    /**
     * Tapping Shops while on page 0 sets item 1, which also fires onPageSelected. clearSearch then
     * runs twice, and an empty SearchEvent goes to EventBus subscribers.
     */
    override fun onClick(v: View) {
        if (v == view?.findViewById<AppCompatTextView>(ViewIds.textLive)) {
            requireView().findViewById<ViewPager>(ViewIds.vpHomePost).currentItem = 0
            updateTabColors(0)
            // Clear search
            EventBus.getDefault().post(SearchEvent(""))
            (activity as HomeActivity).clearSearch()
        }
        else if (v == view?.findViewById<AppCompatTextView>(ViewIds.textShops)) {
            requireView().findViewById<ViewPager>(ViewIds.vpHomePost).currentItem = 1
            updateTabColors(1)
            // Clear search
            EventBus.getDefault().post(SearchEvent(""))
            (activity as HomeActivity).clearSearch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_post, container, false)
    }

    /**
     * Results are forwarded to runTimePermission and to controller only. shopController does not
     * receive them.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHome()
    }

    /**
     * Does nothing beyond calling super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An inner class so it can read preferences through the fragment. In every login state
     * getCount returns 2 and getItem returns controller (Live) for page 0 and shopController (Shops)
     * for page 1.
     */
    private inner class HomePagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return if (PrefsHelper.get<Boolean>(preferences, "IS_LOGGED", false).booleanOrDefault(false)) {
                if (PrefsHelper.get<Boolean>(preferences, "IS_GUEST", false).booleanOrDefault(false)) {
                    2
                }
                else {
                    2
                }
            }
            else {
                2
            }
        }
        /**
         * Position 1 gives shopController and any other position gives controller.
         * FragmentPagerAdapter calls this only when its child manager has no fragment saved for
         * that page.
         */
        override fun getItem(position: Int): Fragment {
            return if (PrefsHelper.get<Boolean>(preferences, "IS_LOGGED", false).booleanOrDefault(false)) {
                if (PrefsHelper.get<Boolean>(preferences, "IS_GUEST", false).booleanOrDefault(false)) {
                    if (position == 1) shopController else controller
                } else {
                    if (position == 1) shopController else controller
                }
            }
            else {
                if (position == 1) shopController else controller
            }
        }
    }

}
