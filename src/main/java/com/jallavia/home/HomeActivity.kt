package com.jallavia.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The main screen: the side drawer (home, settings, users and, when signed in, logout) and the
 * page container.
 */
class HomeActivity : BaseActivity(), DrawerFragment.DrawerItemListener {

    companion object {
        private var running = false

        /** Whether a home screen exists, so a notification can open its target directly. */
        fun isAppRunning(): Boolean = running
    }

    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
        setContentView(R.layout.activity_home)
        setToolbarTitle(getString(R.string.app_name), true, false)
        drawerLayout = findViewById(ViewIds.drawer_layout)
        val drawer = supportFragmentManager.findFragmentById(ViewIds.fragment_navigation_drawer) as DrawerFragment
        drawer.setupDrawer(ViewIds.fragment_navigation_drawer, drawerLayout)
        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    override fun onDrawerItemSelected(view: View, position: Int) {
        if (position == 3) signOut()
    }

    /** Shows the current page afresh. */
    fun reloadHomeFragment() {
        val page = supportFragmentManager.findFragmentById(ViewIds.container) ?: return
        supportFragmentManager.beginTransaction().detach(page).attach(page).commitAllowingStateLoss()
    }

    /** Tells the server, then ends the session here whatever it answers. */
    private fun signOut() {
        ApiClient().createService(UserApi::class.java).signout(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                AppUtils.logout(this@HomeActivity)
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                AppUtils.logout(this@HomeActivity)
            }
        })
    }
}
