package com.jallavia.settings

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.home.HomeActivity
import com.jallavia.waitFor
import org.robolectric.Robolectric

/** Home as the app opens it (or with the given intent), with the settings page chosen in the drawer (item 1), as the user taps it. */
fun openSettings(intent: Intent? = null): Pair<HomeActivity, ProximitySettingsFragment> {
    val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    val list = home.findViewById<RecyclerView>(ViewIds.recyclerDrawerList)
    list.measure(0, 0)
    list.layout(0, 0, 600, 1200)
    val row = waitFor { list.findViewHolderForAdapterPosition(1)?.itemView }
    val time = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f, 0))
    return home to waitFor { home.supportFragmentManager.fragments.filterIsInstance<ProximitySettingsFragment>().firstOrNull() }
}
