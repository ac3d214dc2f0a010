/*
 * Builds the navigation drawer's item list from the stored login and guest flags and forwards item
 * taps to the host activity. onAttach takes the host as DrawerItemListener and onViewCreated fills
 * the RecyclerView. The host then calls setupDrawer to hand over the DrawerLayout. A tap found by
 * RecyclerTouchListener goes to the host with its position, then closes the drawer once
 * setupDrawer has run.
 */
package com.jallavia.home

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.booleanOrDefault
import kotlinx.android.synthetic.main.fragment_drawer.*

class DrawerFragment : BaseFragment() {
    private lateinit var adapter: NavDrawerAdapter
    private var listener: DrawerItemListener? = null
    private var drawerView: View? = null
    var drawerLayout: DrawerLayout? = null
        private set


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must implement DrawerItemListener; a failed cast throws ClassCastException,
            // a RuntimeException, so it is only printed, listener stays null and taps are not
            // forwarded.
            listener = context as DrawerItemListener

        } catch (e: RuntimeException) {
            e.printStackTrace()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_drawer, container, false)
        return root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here because recyclerDrawerList is found through the fragment's view, which
        // exists only after onCreateView returns.
        populateDrawer()
    }

    fun populateDrawer() {
        // Get user info to show different drawer items
        val isLoggedIn = PrefsHelper.get(preferences, "IS_LOGGED", false).booleanOrDefault(false)
        val isGuest = PrefsHelper.get(preferences, "IS_GUEST", false).booleanOrDefault(false)

        // Define titles and icons based on login state
        val titles = if (isLoggedIn) {
            // Logged-in users and users who are neither get the full labels; only guests get the
            // list without logout, and with both flags true the logged-in branch wins.
            activity!!.resources.getStringArray(R.array.nav_drawer_labels)
        } else if (isGuest) {
            activity!!.resources.getStringArray(R.array.nav_drawer_without_logout)
        } else {
            activity!!.resources.getStringArray(R.array.nav_drawer_labels)
        }

        val icons = if (!isLoggedIn && isGuest) {
            // No logout icon if guest
            intArrayOf(R.drawable.home_outline_white,
                R.drawable.config,
                R.drawable.users)
        } else {
            intArrayOf(R.drawable.home_outline_white,
                R.drawable.config,
                R.drawable.users,
                R.drawable.logout)
        }

        val drawerItems = ArrayList<DrawerItem>()

        // Titles drive the loop and index into icons, so each string array must not be longer than
        // its icon array (four, or three for guests), or icons[i] throws
        // ArrayIndexOutOfBoundsException.
        for (i in titles.indices) {
            val drawerItem = DrawerItem(titles[i], icons[i])
            drawerItems.add(drawerItem)
        }

        adapter = NavDrawerAdapter(drawerItems)

        recyclerDrawerList.adapter = adapter
        recyclerDrawerList.layoutManager = LinearLayoutManager(activity)

        recyclerDrawerList.addOnItemTouchListener(
            RecyclerTouchListener(activity!!, recyclerDrawerList, object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Forwarded even before setupDrawer; the close is then skipped because
                    // drawerLayout is null and the safe call never evaluates drawerView!!.
                    listener?.onDrawerItemSelected(view, position)
                    // Close the drawer after selection
                    drawerLayout?.closeDrawer(drawerView!!)
                }

                override fun onItemLongClick(view: View, position: Int) {
                    // Empty implementation
                }
            })
        )
    }
    fun setupDrawer(fragmentId: Int, drawerLayout: DrawerLayout) {
        // The view in the activity that holds this fragment, kept so item taps can close exactly
        // this drawer.
        drawerView = activity!!.findViewById(fragmentId)
        this.drawerLayout = drawerLayout

        val drawerToggle = DrawerToggle(
            this,
            drawerLayout,
            activity,
            drawerLayout,
            R.string.d_open,
            R.string.d_close
        )

        drawerLayout.addDrawerListener(drawerToggle)
        // Posted rather than called so syncState runs later on the main thread, after pending
        // layout, and the indicator matches the drawer's open state.
        drawerLayout.post(DrawerSyncRunnable(drawerToggle))
    }

    interface DrawerItemListener {
        fun onDrawerItemSelected(view: View, position: Int)
    }


    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val listener: ItemClickListener?) : RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector
        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a single tap, the signal onInterceptTouchEvent uses to fire onItemClick.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
                    }
                }
            })
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            // Because && stops early, the detector sees touches only while a child lies under them
            // and a listener exists.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child))
            }
            // Never intercepting leaves scrolling and child touches to the RecyclerView, so
            // onTouchEvent below is not called.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
