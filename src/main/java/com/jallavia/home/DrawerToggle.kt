/*
 * Extends ActionBarDrawerToggle so opening the drawer also hides the soft keyboard, and both
 * opening and closing make the activity rebuild its options menu. Both callbacks reach the
 * activity through the fragment, so the fragment must still be attached when the drawer moves.
 */
package com.jallavia.home

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.jallavia.utils.AppUtils

class DrawerToggle(private val fragment: DrawerFragment, layout: DrawerLayout, activity: Activity?, drawerLayout: DrawerLayout?, openDrawerContentDescRes: Int, closeDrawerContentDescRes: Int) : ActionBarDrawerToggle(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes){
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        AppUtils.hideKeyboard(fragment.activity!!,drawerView)
        (fragment.activity)!!.invalidateOptionsMenu()
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        (fragment.activity)!!.invalidateOptionsMenu()
    }
}
