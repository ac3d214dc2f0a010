/*
 * Hosts a two-page ViewPager of message lists, with page 0 showing MessageListFragment2 and page 1
 * showing MessageListFragment, and uses text labels as its tab bar. The pager is set up lazily.
 * onViewCreated builds it only when the parent MainFragment reports page index 1. Otherwise
 * setUserVisibleHint builds it the first time the fragment becomes visible while its view exists.
 * tabsReady records that setup has run for the current view, and updateTabColors keeps the label
 * colours in step with the page on every swipe, label click and setup. The IS_GROUP_FEED argument
 * chooses the starting page and is passed on to both child lists.
 */
package com.jallavia.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jallavia.R
import com.jallavia.base.BaseFragment

class MessageTabsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set from the IS_GROUP_FEED argument in onViewCreated. It picks page 1 as the start page, and
     * TabsAdapter copies it into each child's arguments when getItem runs.
     */
    private var groupFeed = false
    private var userVisible = false
    /**
     * True once setupViewPager has run for the current view. onDestroyView clears it, so
     * setUserVisibleHint knows whether to build the pager or pass visibility to a child.
     */
    private var tabsReady = false
    /**
     * Each child is created once per host instance. TabsAdapter returns these same objects and
     * replaces their arguments on every getItem call.
     */
    private val allListFragment = MessageListFragment2()
    private val groupMessagesFragment = MessageListFragment()
    private val allBuddyListFragment = AllBuddyListFragment()

    private fun setupViewPager() {
        tabsReady = true
        // The adapter uses childFragmentManager so the pages belong to this fragment. With an
        // offscreen limit of 2 and only 2 pages, both pages stay alive.
        requireView().findViewById<ViewPager>(R.id.vpHome).adapter = TabsAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vpHome).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.vpHome)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    updateTabColors(position)
                }
            })
        // For example, IS_GROUP_FEED true gives currentItem 1, so textGroupMessages is drawn
        // black.
        if (groupFeed) {
            requireView().findViewById<ViewPager>(R.id.vpHome).currentItem = 1
        } else {
            requireView().findViewById<ViewPager>(R.id.vpHome).currentItem = 0
        }
        // Setting currentItem to the page already shown does not call onPageSelected, as with page
        // 0 on a new adapter, so the colours are applied directly here.
        updateTabColors(requireView().findViewById<ViewPager>(R.id.vpHome).currentItem)
        requireView().findViewById<AppCompatTextView>(R.id.textAll).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.textBuddys).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.textMsg).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.textGroupMessages).setOnClickListener(this)
    }

    /**
     * Position 0 makes textMsg black and position 1 makes textGroupMessages black, with the other
     * labels gray. Any other position leaves the colours unchanged. The view and activity must be
     * attached.
     */
    private fun updateTabColors(position: Int) {
        if (position == 0) {
            requireView().findViewById<TextView>(R.id.textAll)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<TextView>(R.id.textBuddys)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<TextView>(R.id.textMsg)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
            requireView().findViewById<TextView>(R.id.textGroupMessages)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
        } else if (position == 1) {
            requireView().findViewById<TextView>(R.id.textAll)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<TextView>(R.id.textBuddys)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<TextView>(R.id.textMsg)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
            requireView().findViewById<TextView>(R.id.textGroupMessages)
                .setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
        }
    }

    fun getCurrentTab(): Int {
        // Returns 0 when there is no view or pager yet, which is the same value as the first page.
        return view?.findViewById<ViewPager>(R.id.vpHome)?.currentItem ?: 0
    }

    fun isUserVisible(): Boolean {
        return userVisible
    }

    /**
     * Matches the clicked view against fresh lookups, then moves the pager and recolours.
     * onPageSelected also recolours when the page actually changes.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<AppCompatTextView>(R.id.textMsg)) {
            requireView().findViewById<ViewPager>(R.id.vpHome).currentItem = 0
            updateTabColors(0)
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.textGroupMessages)) {
            requireView().findViewById<ViewPager>(R.id.vpHome).currentItem = 1
            updateTabColors(1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // groupFeed is overwritten only when the key is present, otherwise it keeps its current
        // value.
        arguments?.let {
            if (it.containsKey("IS_GROUP_FEED")) {
                groupFeed = it.getBoolean("IS_GROUP_FEED", false)
            }
        }
        // The parent must be a MainFragment, or the cast throws. When the index is not 1, setup
        // waits for setUserVisibleHint.
        val mainFragment = (parentFragment as MainFragment)
        if (mainFragment.getPageIndex() == 1) {
            setupViewPager()
        }
    }

    /**
     * The parent pager can call this before the view exists. In that case only userVisible is
     * recorded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser

        // Ensure the view has been created before accessing it
        view?.findViewById<ViewPager?>(R.id.vpHome)?.let {
            // Ensure we're only performing actions if the fragment becomes visible
            if (isVisibleToUser) {
                System.out.println("==>> " + "setUserVisibleHint : MessageListFragment")
                (activity as HomeActivity).clearSearch()

                // Only call setUserVisibleHint on child fragments if the tabs are ready
                if (tabsReady) {
                    // Looks up the live child by exact class in childFragmentManager and falls
                    // back to the field instance. The manager may hold instances other than the
                    // fields.
                    when (requireView().findViewById<ViewPager>(R.id.vpHome).currentItem) {
                        0 -> {
                            (childFragmentManager.fragments.firstOrNull { it.javaClass == MessageListFragment2::class.java }
                                ?: allListFragment).setUserVisibleHint(true)
                        }
                        1 -> {
                            (childFragmentManager.fragments.firstOrNull { it.javaClass == MessageListFragment::class.java }
                                ?: groupMessagesFragment).setUserVisibleHint(true)
                        }
                    }
                } else {
                    // This is the first time the fragment is visible with a view for this host, so
                    // the pager is built now.
                    setupViewPager() // Ensure the ViewPager and its fragments are set up before using them
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so that a recreated view is set up again on its next visibility.
        tabsReady = false
        super.onDestroyView()
    }

    private inner class TabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            // Any non-zero position gets the group list, with IS_GROUP true, is_other_user false
            // and USER_ID read from preferences, which defaults to 0 when absent.
            if (position != 0) {
                val bundle = Bundle()
                bundle.putBoolean("IS_GROUP_FEED", groupFeed)
                bundle.putBoolean("IS_GROUP", true)
                bundle.putBoolean("is_other_user", false)
                bundle.putLong(
                    "USER_ID",
                    preferences.getLong("USER_ID", 0L)
                )
                groupMessagesFragment.arguments = bundle
                return groupMessagesFragment
            } else {
                // Position 0 gets IS_GROUP false and no user id.
                val bundle = Bundle()
                bundle.putBoolean("IS_GROUP_FEED", groupFeed)
                bundle.putBoolean("IS_GROUP", false)
                allListFragment.arguments = bundle
                return allListFragment
            }
        }

    }
}
