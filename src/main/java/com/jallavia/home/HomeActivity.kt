package com.jallavia.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jallavia.R
import com.jallavia.ads.AdDetailActivity
import com.jallavia.ads.AdsListFragment
import com.jallavia.authentication.AccountVerificationActivity
import com.jallavia.base.BaseActivity
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.events.ChatEvent
import com.jallavia.events.SearchEvent
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.garage.AddVehicleActivity
import com.jallavia.group.GroupFeedActivity
import com.jallavia.notification.NotificationActivity
import com.jallavia.settings.ProximitySettingsFragment
import com.jallavia.userprofile.AboutUsFragment
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.HomeResponseFields
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import com.sangcomz.fishbun.FishBun
import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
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

        /** The tabs, and the drawer page (settings or invite) shown over them in the container. */
        private const val TAG_MAIN = "main"
        private const val TAG_DRAWER_PAGE = "drawer_page"
        /** The garage page reloads its list when a screen it started with this code returns OK. */
        private const val REQUEST_ADD_VEHICLE = 223
    }

    private lateinit var drawerLayout: DrawerLayout
    /** Set by the garage page; the nearby list reloads the next time the home tab is shown. */
    private var pendingRefresh = false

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
        setupActions()
        fillProfileHeader()
        if (savedInstanceState == null) {
            val main = MainFragment.newInstance(startPageFor(intent), intent.getBooleanExtra("IS_GROUP_FEED", false))
            supportFragmentManager.beginTransaction().add(ViewIds.container, main, TAG_MAIN).commitNow()
            routeExtras(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showMainPage(startPageFor(intent))
        routeExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        setRedDotVisible(hasUnreadChats())
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    override fun onDrawerItemSelected(view: View, position: Int) {
        if (position == 0) showMainPage(MainFragment.PAGE_HOME)
        if (position == 1) showDrawerPage(ProximitySettingsFragment(), R.string.title_settings)
        if (position == 2) showDrawerPage(InviteFriendsFragment(), R.string.title_invite_friends)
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

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (supportFragmentManager.findFragmentByTag(TAG_DRAWER_PAGE) != null) {
            showMainPage(mainFragment()?.getPageIndex() ?: MainFragment.PAGE_HOME)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The pages ask for location through their own RunTimePermission, which asks through this
     * screen, so the result is passed on to the home tab (nearby users and shops).
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mainFragment()?.pageAt(MainFragment.PAGE_HOME)
            ?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
        aboutPage()?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    /** The profile page's About tab opens its photo and video pickers through this screen: their results go back to it. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE || requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE
            || requestCode == FishBun.FISHBUN_REQUEST_CODE) aboutPage()?.onActivityResult(requestCode, resultCode, data)
    }

    private fun aboutPage(): Fragment? =
        mainFragment()?.pageAt(MainFragment.PAGE_PROFILE)?.childFragmentManager?.fragments?.firstOrNull { it is AboutUsFragment }

    // ---- pages ----------------------------------------------------------------------------------

    private fun mainFragment(): MainFragment? =
        supportFragmentManager.findFragmentByTag(TAG_MAIN) as? MainFragment

    /** The tab a starting intent asks for. */
    private fun startPageFor(intent: Intent): Int = when {
        intent.getStringExtra("FROM") == "AddFeed" -> MainFragment.PAGE_FEED
        intent.hasExtra("JID") -> MainFragment.PAGE_MESSAGES
        else -> MainFragment.PAGE_HOME
    }

    /** Puts the tabs back in front (closing a drawer page) and shows the given tab. */
    private fun showMainPage(page: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag(TAG_DRAWER_PAGE)?.let { transaction.remove(it) }
        mainFragment()?.let { transaction.show(it) }
        transaction.commitNowAllowingStateLoss()
        setToolbarTitle(getString(R.string.app_name), true, false)
        findViewById<View>(ViewIds.llSearchView).visibility = View.VISIBLE
        mainFragment()?.selectPage(page)
        onMainPageChanged(mainFragment()?.getPageIndex() ?: page)
    }

    /** Shows a drawer page (settings, invite friends) over the tabs. */
    private fun showDrawerPage(page: Fragment, title: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag(TAG_DRAWER_PAGE)?.let { transaction.remove(it) }
        mainFragment()?.let { transaction.hide(it) }
        transaction.add(ViewIds.container, page, TAG_DRAWER_PAGE).commitNowAllowingStateLoss()
        dismissSearch()
        setToolbarTitle(getString(title), true, false)
        findViewById<View>(ViewIds.llSearchView).visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.imgRightNav).visibility = View.GONE
    }

    /** Called by the tabs when a page comes on screen: the right icon adds a vehicle on the garage page. */
    fun onMainPageChanged(page: Int) {
        val rightNav = findViewById<AppCompatImageView>(ViewIds.imgRightNav) ?: return
        val pedestrian = prefs.getInt("tiPedastrain", 0) == 1
        rightNav.visibility = if (page == MainFragment.PAGE_GARAGE && !pedestrian) View.VISIBLE else View.GONE
    }

    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    /** Whether the home tab must reload; reading it clears it. */
    fun consumePendingRefresh(): Boolean {
        val pending = pendingRefresh
        pendingRefresh = false
        return pending
    }

    /** The actions on one nearby user: buddy, follow, chat, call, rate, block. */
    fun openUserDetail(user: HomeResponseFields) {
        startActivity(Intent(this, UserDetailActivity::class.java).putExtra("extra_data", user))
    }

    // ---- search and actions ---------------------------------------------------------------------

    private fun setupActions() {
        val search = findViewById<AppCompatEditText>(ViewIds.editSearch)
        search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch()
                true
            } else false
        }
        findViewById<AppCompatImageView>(ViewIds.imgSearch).setOnClickListener { submitSearch() }
        findViewById<AppCompatImageView>(ViewIds.imgCloseSearch).setOnClickListener {
            clearSearch()
            dismissSearch()
            EventBus.getDefault().post(SearchEvent(null))
        }
        findViewById<AppCompatImageView>(ViewIds.imgNotif).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
        findViewById<View>(ViewIds.btnScanQrCode).setOnClickListener {
            startActivity(Intent(this, ScanQrCodeActivity::class.java))
        }
        findViewById<View>(ViewIds.textHelp).setOnClickListener { showServices() }

        val rightNav = findViewById<AppCompatImageView>(ViewIds.imgRightNav)
        rightNav.setImageResource(R.drawable.ic_add_vehicle)
        rightNav.visibility = View.GONE
        rightNav.setOnClickListener {
            val garage = mainFragment()?.pageAt(MainFragment.PAGE_GARAGE)
            if (garage != null) {
                garage.startActivityForResult(Intent(this, AddVehicleActivity::class.java), REQUEST_ADD_VEHICLE)
            } else {
                startActivity(Intent(this, AddVehicleActivity::class.java))
            }
        }
    }

    /** Posts the typed keyword to the visible page; blank text clears the search. */
    private fun submitSearch() {
        val search = findViewById<AppCompatEditText>(ViewIds.editSearch)
        val keyword = search.text.toString().trim()
        EventBus.getDefault().post(SearchEvent(if (keyword.isEmpty()) null else keyword))
        dismissSearch()
    }

    /** Empties the search box; the pages drop their own keyword. */
    fun clearSearch() {
        findViewById<AppCompatEditText>(ViewIds.editSearch)?.setText("")
    }

    /** Closes the search box's keyboard and focus (on every list scroll). */
    fun dismissSearch() {
        val search = findViewById<AppCompatEditText>(ViewIds.editSearch) ?: return
        if (search.hasFocus()) {
            AppUtils.hideKeyboard(this, search)
            search.clearFocus()
        }
    }

    /** Tow service, help and taxi: the service lists of the area around the user. */
    private fun showServices() {
        val types = arrayOf("tow service", "help", "taxi")
        val labels = arrayOf(getString(R.string.tow_service), getString(R.string.lbl_help), getString(R.string.lbl_taxi))
        AlertDialog.Builder(this)
            .setTitle(R.string.lbl_services)
            .setItems(labels) { _, which ->
                // TowServiceActivity reads the type under the empty key.
                startActivity(Intent(this, TowServiceActivity::class.java).putExtra("", types[which]))
            }
            .show()
    }

    // ---- unread dot and profile header ----------------------------------------------------------

    fun setRedDotVisible(visible: Boolean) {
        findViewById<View>(ViewIds.viewRedDot)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListChanged(event: ChatEvent) {
        setRedDotVisible(hasUnreadChats())
    }

    /** Whether any chat of the signed-in user has incoming messages not yet seen. */
    private fun hasUnreadChats(): Boolean = try {
        val userId = prefs.getLong("USER_ID", 0L).toString()
        val dao = AppDatabase.getInstance().chatDao()
        dao.getChatUsers(userId).any { dao.getMessagesForPair(it.mJid, userId).isNotEmpty() }
    } catch (e: Exception) {
        false
    }

    private fun drawerHeader(): View? = findViewById(ViewIds.layoutDrawerHeader)

    /** Fills the drawer's header from what the last sign-in and profile saves stored. */
    private fun fillProfileHeader() {
        val user = try {
            Gson().fromJson(prefs.getString("USER_PREF", ""), UserMasterResponseFields::class.java)
        } catch (e: Exception) {
            null
        }
        setUserName(user?.vName)
        loadProfileImage(prefs.getString("USER_PROFILE", null) ?: user?.vProfilePic)
        setFrontLine(prefs.getString("FRONT_LINE", null) ?: user?.vFrontLine)
        setVehicleType(prefs.getString("VEHICLE_TYPE", null) ?: user?.vehicleType)
        drawerHeader()?.findViewById<View>(ViewIds.tvViewProfile)?.setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            showMainPage(MainFragment.PAGE_PROFILE)
        }
    }

    fun loadProfileImage(url: String?) {
        if (isDestroyed) return
        val image = drawerHeader()?.findViewById<AppCompatImageView>(ViewIds.imgProfilePic) ?: return
        ImageLoader.with(this).load(url)
            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_profile).error(R.drawable.ic_user_profile))
            .into(image)
    }

    fun setUserName(name: String?) {
        drawerHeader()?.findViewById<AppCompatTextView>(ViewIds.tvUserName)?.text = name ?: ""
    }

    fun setFrontLine(text: String?) {
        drawerHeader()?.findViewById<AppCompatTextView>(ViewIds.textFrontLines)?.text =
            StringEscapeUtils.unescapeJava(text ?: "")
    }

    fun setVehicleType(type: String?) {
        drawerHeader()?.findViewById<AppCompatTextView>(ViewIds.txtVehicleType)?.text = type ?: ""
    }

    // ---- what notifications, links and other screens send here ---------------------------------

    /** Opens the screen an extra of the starting intent asks for (pushes, links, other screens). */
    private fun routeExtras(intent: Intent) {
        val extras = intent.extras ?: return
        when {
            extras.containsKey("JID") -> {
                setRedDotVisible(false)
                startActivity(
                    Intent(this, ChatActivity::class.java)
                        .putExtra("JID", extras.getString("JID"))
                        .putExtra("USER_NAME", extras.getString("USER_NAME"))
                        .putExtra("USER_IMAGE", extras.getString("USER_IMAGE"))
                )
            }
            extras.getBoolean("emergency") ->
                showEmergencyDialog(extras.get("USER_ID")?.toString(), extras.getString("body") ?: "")
            extras.getBoolean("approveLicence") ->
                AppUtils.showSimpleAlert(this, getString(R.string.app_name), extras.getString("body") ?: getString(R.string.lbl_licence_approved))
            extras.getBoolean("disapproveLicence") ->
                startActivity(Intent(this, AccountVerificationActivity::class.java).putExtra("from_settings", true))
            extras.getBoolean("newFeed") && extras.containsKey("iPostId") ->
                startActivity(Intent(this, FeedDetailActivity::class.java).putExtras(extras))
            extras.getBoolean("ad_list") -> showDrawerPage(AdsListFragment(), R.string.title_ads)
            extras.getBoolean("makeOffer") ->
                startActivity(Intent(this, AdDetailActivity::class.java).putExtras(extras))
            extras.getBoolean("announcement") ->
                startActivity(Intent(this, NotificationActivity::class.java).putExtras(extras))
            extras.getBoolean("followUser") -> {
                val userId = extras.get("USER_ID")?.toString()?.toLongOrNull() ?: return
                startActivity(Intent(this, UserProfileActivityNwq::class.java).putExtra("USER_ID", userId))
            }
            extras.getBoolean("newGroupFeed") ->
                startActivity(Intent(this, GroupFeedActivity::class.java).putExtras(extras))
        }
    }
}
