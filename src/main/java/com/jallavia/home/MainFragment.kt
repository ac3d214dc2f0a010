package com.jallavia.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.ads.AdsListFragment
import com.jallavia.base.BaseFragment
import com.jallavia.feed.AddFeedActivity
import com.jallavia.feed.FeedFragment
import com.jallavia.garage.MyGarageFragment

/**
 * The main screen's tabs: nearby users and shops, messages, the feed, the signed-in user's profile
 * and garage, the ads, one page each in a ViewPager, with a tab bar below it (and an Add button for a
 * new post to the home feed). Pages that load only when they become visible read the current page
 * through getPageIndex / getCurrentPage.
 */
class MainFragment : BaseFragment() {

    companion object {
        const val PAGE_HOME = 0
        const val PAGE_MESSAGES = 1
        const val PAGE_FEED = 2
        const val PAGE_PROFILE = 3
        const val PAGE_GARAGE = 4
        const val PAGE_ADS = 5
        private const val PAGE_COUNT = 6
        private const val ARG_PAGE = "START_PAGE"
        private const val ARG_GROUP_FEED = "IS_GROUP_FEED"

        /** groupFeed opens the messages page on its group list. */
        fun newInstance(startPage: Int, groupFeed: Boolean): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            args.putInt(ARG_PAGE, startPage)
            args.putBoolean(ARG_GROUP_FEED, groupFeed)
            fragment.arguments = args
            return fragment
        }
    }

    /** The tab icons, in page order; each tab is the icon's parent with its label. */
    private val tabIconIds = intArrayOf(
        ViewIds.imgBottomHome,
        ViewIds.imgMessage,
        ViewIds.imgFeed,
        ViewIds.imgBottomProfile,
        ViewIds.imgCarProfile,
        ViewIds.imgAds
    )
    private val tabs = ArrayList<LinearLayout>()
    private var pager: ViewPager? = null
    private var startPage = PAGE_HOME

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startPage = savedInstanceState?.getInt(ARG_PAGE) ?: arguments?.getInt(ARG_PAGE, PAGE_HOME) ?: PAGE_HOME

        tabs.clear()
        tabIconIds.forEachIndexed { index, id ->
            var tab = view.findViewById<View>(id)
            while ((tab.parent as View).id != ViewIds.bottom_bar) tab = tab.parent as View
            tab.setOnClickListener { selectPage(index) }
            tabs.add(tab as LinearLayout)
        }
        view.findViewById<View>(ViewIds.imgBottomAdd).setOnClickListener { startActivity(Intent(activity, AddFeedActivity::class.java)) }

        val viewPager = view.findViewById<ViewPager>(ViewIds.vpMain)
        pager = viewPager
        viewPager.adapter = MainPagerAdapter(childFragmentManager)
        viewPager.offscreenPageLimit = 1
        viewPager.currentItem = startPage
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageShown(position)
            }
        })
        onPageShown(startPage)
        showLoaded(startPage, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_PAGE, getPageIndex())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pager = null
        tabs.clear()
    }

    /** The page on screen (or the one the pager will open on). */
    fun getPageIndex(): Int = pager?.currentItem ?: startPage

    fun getCurrentPage(): Int = getPageIndex()

    /** Shows the page, as a tap on its tab does. */
    fun selectPage(page: Int) {
        val viewPager = pager
        if (viewPager == null) {
            startPage = page
            return
        }
        val existed = pageAt(page)?.view != null
        viewPager.currentItem = page
        showLoaded(page, existed)
    }

    /** The page fragment at this position, once the pager has made it. */
    fun pageAt(position: Int): Fragment? =
        if (isAdded) childFragmentManager.findFragmentByTag("android:switcher:${ViewIds.vpMain}:$position") else null

    /**
     * A page made by a jump (not by its neighbour being shown) was told it is visible before it had
     * a view, so it is told again once the view exists. The messages page sets itself up when it is
     * the current page, so it is left alone.
     */
    private fun showLoaded(page: Int, existed: Boolean) {
        if (existed || page == PAGE_HOME || page == PAGE_MESSAGES) return
        pager?.post {
            val fragment = pageAt(page)
            if (fragment?.view != null && getPageIndex() == page) fragment.setUserVisibleHint(true)
        }
    }

    private fun onPageShown(position: Int) {
        tabs.forEachIndexed { index, tab ->
            tab.isSelected = index == position
            val label = tab.getChildAt(1) as TextView
            label.setTextColor(
                ContextCompat.getColor(requireContext(), if (index == position) R.color.colorBlack else R.color.colorGray1)
            )
        }
        val home = activity as? HomeActivity ?: return
        home.onMainPageChanged(position)
        if (position == PAGE_HOME && home.consumePendingRefresh()) refreshHomePage()
    }

    /** Reloads the visible page of the home tab (nearby users or shops). */
    private fun refreshHomePage() {
        val home = pageAt(PAGE_HOME) ?: return
        for (child in home.childFragmentManager.fragments) {
            if (child.userVisibleHint && child.view != null) child.setUserVisibleHint(true)
        }
    }

    private inner class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = PAGE_COUNT

        override fun getItem(position: Int): Fragment {
            return when (position) {
                PAGE_HOME -> HomePostFragment()
                PAGE_MESSAGES -> {
                    val fragment = MessageTabsFragment()
                    val args = Bundle()
                    args.putBoolean("IS_GROUP_FEED", arguments?.getBoolean(ARG_GROUP_FEED, false) ?: false)
                    fragment.arguments = args
                    fragment
                }
                PAGE_FEED -> FeedFragment()
                PAGE_PROFILE -> {
                    val fragment = UserProfileFragment()
                    val profile = Bundle()
                    profile.putLong("USER_ID", preferences.getLong("USER_ID", 0L))
                    val args = Bundle()
                    args.putBundle("USER_PROFILE", profile)
                    fragment.arguments = args
                    fragment
                }
                PAGE_ADS -> AdsListFragment()
                else -> MyGarageFragment()
            }
        }
    }
}
