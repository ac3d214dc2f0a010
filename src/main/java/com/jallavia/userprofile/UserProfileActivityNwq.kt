/*
 * Shows a user profile, either the signed-in user's own or someone else's. The mode is chosen by
 * comparing the target id with the "USER_ID" preference. The activity reads the target id from
 * intent extras, fetches the profile with a signed request, fills the header views from the reply,
 * and then builds a three-page ViewPager. The star, subscribe, unsubscribe and rating actions each
 * call the server and then update `userData`, `starred` or the buttons; subscribing and rating
 * also fetch the profile again. The EventBus subscription lasts from `onStart` to `onDestroy`.
 * While subscribed, an unfollow event clears the follow flag and sends out a `UserBuddyEvent`
 * built from the cached profile.
 */
package com.jallavia.userprofile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.business.UserProfileImageActivity
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.LogUtils
import com.jallavia.events.UnfollowUserEvent
import com.jallavia.events.UserBuddyEvent
import com.jallavia.home.MessageListFragment
import com.jallavia.home.SubscriptionActivity
import com.jallavia.home.UserDetailOtherActivity
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.booleanOrDefault
import com.network.ApiClient
import com.network.api.FollowUserApi
import com.network.api.UserApi
import com.network.model.HomeResponseFields
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import com.network.model.UserResponse
import com.network.model.UserResponseFields
import kotlinx.android.synthetic.main.activity_user_ptofile_new.*
import kotlinx.android.synthetic.main.dialog_rate_user.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Several handlers repeat the own-profile check against the "USER_ID" preference, so own-profile
 * behaviour does not come from any one flag kept in this class.
 */
class UserProfileActivityNwq : BaseActivity() {

    /**
     * Starts as the "USER_ID" extra and is replaced by the id inside a "RESPONSE" extra when one
     * is present. It is sent with every request and put into every tab's arguments; it stays 0
     * when neither extra is given.
     */
    private var userId:Long=0L

    /**
     * Comes from the "G_ID" extra and is only forwarded in the argument bundles of pager positions
     * 1 and 2.
     */
    private var groupId:Long=0L

    private var businessId:Long=0L

    /**
     * Tracks whether the star is shown filled, and decides whether a star tap calls `unfriendUser`
     * or `followUser`. A fetch sets it from `isBuddy == 1`; it flips only when a follow or
     * unfriend call returns code 200.
     */
    private var starred:Boolean=false

    /**
     * Copied from `isBlocked` on each successful fetch and passed as "is_block" to the detail
     * screen opened from `imgRightNav`.
     */
    private var blocked:Int=0

    /**
     * Holds the last position given to `selectTab`. `setupViewPager` reopens this page, so a
     * refetch that rebuilds the pager keeps the user's current tab.
     */
    private var selectedTab:Int=0

    /**
     * The last profile that arrived with code 200. It starts as an empty object, so handlers that
     * run before the first fetch see its fields unset; for example, the message button then does
     * nothing because `iUserId` is null.
     */
    private var userData: UserResponseFields = UserResponseFields()

    /**
     * Filled only from the "RESPONSE" extra; the unfollow event handler zeroes its `isFollow`.
     */
    private var homeData: HomeResponseFields = HomeResponseFields()

    /**
     * Serves two roles with the value 1001. It is the result code given to `setResult` when
     * leaving the own profile, and it is the request code that `onActivityResult` matches.
     */
    private val resultCode:Int=1001

    /**
     * Both counts are stored as strings from the last fetch, forwarded to `SubscriptionActivity`
     * and shown in brackets on the two labels; until the first fetch they read "0".
     */
    private var subscribersCount: String?="0"

    private var subscriptionsCount: String?="0"

    /**
     * Set with `toString()`, so a null `vName` becomes the text "null" here.
     */
    private var userName: String?=""

    /**
     * These four fragment instances are created once with the activity. The pager adapter hands
     * back these same objects and gives them a new argument bundle each time it asks for a page.
     */
    val aboutFragment = UserProfileFragment()

    val postsFragment = MessageListFragment()

    val groupsFragment = UserFeedFragment()

    val profileFragment = GarageFragment()

    /**
     * Filled only by the result that `onActivityResult` accepts.
     */
    private var masterData: UserMasterResponseFields = UserMasterResponseFields()

    /**
     * The layout must be set before `readIntentExtras`, because that method already changes the
     * synthetic view references. `setupClickListeners` also starts the first profile fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_ptofile_new)
        readIntentExtras()
        setupClickListeners()
    }

    private fun readIntentExtras() {
        userId = intent.getLongExtra("USER_ID",0L)
        groupId = intent.getLongExtra("G_ID",0L)

        // This check runs before the "RESPONSE" extra can replace `userId`. The own-profile layout
        // is therefore chosen from the plain "USER_ID" extra.
        if (userId == getPreferences()
            .getLong("USER_ID", 0)
        )
        {
            setToolbarTitle(getString(R.string.nav_item_1), true,true)

            // Both branches show the right navigation icon; only the title differs between them.
            imgRightNav.visibility=View.VISIBLE

            // On the own profile the plate text, the message/call row and the car detail block are
            // hidden, and the add-post row gets a white background.
            textModelPlate.visibility=View.INVISIBLE
            llAddMsgCall.visibility=View.GONE
            clCarDetail.visibility=View.GONE

            llAddPostGarage.setBackgroundColor(Color.WHITE)
        }else{
            setToolbarTitle(getString(R.string.user_profile), true,true)

            imgRightNav.visibility=View.VISIBLE
        }

        // A "RESPONSE" extra takes priority for `userId`. Its `iUserId` is force-unwrapped, so
        // this extra must carry a non-null id.
        if (intent.hasExtra("RESPONSE")) {
            homeData = intent.getParcelableExtra("RESPONSE") as HomeResponseFields
            userId = homeData.iUserId!!
        }
    }

    /**
     * The fetch is started before the listeners are attached. Because the reply arrives
     * asynchronously, every listener is already in place when `userData` is filled.
     */
    private fun setupClickListeners() {
        fetchUserProfile(userId)

        // Opens page 0. The car detail block is shown there only when the profile belongs to
        // someone else, matching the rule in `onPageScrolled`.
        textAboutUser.setOnClickListener {
            vpUserProfile.currentItem = 0
            selectTab(0)
            if (userId == getPreferences().getLong("USER_ID", 0)) {
                clCarDetail.visibility=View.GONE
            }else{
                clCarDetail.visibility=View.VISIBLE
            }
        }

        // The subscribers and subscriptions labels open the same screen with the same extras,
        // including `is_profile` false and the profile's id.
        txtSubscribers.setOnClickListener {
            try {
                val intent = Intent(this@UserProfileActivityNwq, SubscriptionActivity::class.java)
                intent.putExtra("total_subscribers", subscribersCount)
                intent.putExtra("total_subscriptions", subscriptionsCount)
                intent.putExtra("is_profile", false)
                intent.putExtra("USER_ID", userId)
                startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        txtSubscriptions.setOnClickListener {
            try {
                val intent = Intent(this@UserProfileActivityNwq, SubscriptionActivity::class.java)
                intent.putExtra("total_subscribers", subscribersCount)
                intent.putExtra("total_subscriptions", subscriptionsCount)
                intent.putExtra("is_profile", false)
                intent.putExtra("USER_ID", userId)
                startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The Posts label opens position 2 and the Groups label opens position 1, and `selectTab`
        // colours the labels the same way. Both hide the car detail block.
        textPosts.setOnClickListener {
            vpUserProfile.currentItem = 2
            selectTab(2)
            clCarDetail.visibility=View.GONE
        }

        textGroups.setOnClickListener {
            vpUserProfile.currentItem = 1
            selectTab(1)
            clCarDetail.visibility=View.GONE
        }

        // Requires a full, non-guest login. The chat is keyed by the fetched profile's `iUserId`
        // as a string, along with its name and picture. Nothing opens while that id is still null.
        btnSendMessage.setOnClickListener {
            try {
                if (isLoggedIn()) {
                    val logacyId = userData.iUserId
                    if (logacyId != null) {
                        val jid: Long = logacyId
                        val intent = Intent(this, ChatActivity::class.java)
                        intent.putExtra("JID", jid.toString())
                        intent.putExtra(
                            "USER_NAME",
                            userData.vName
                        )
                        intent.putExtra(
                            "USER_IMAGE",
                            userData.vProfilePic
                        )
                        startActivity(intent)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }


        // A star tap needs a full login. It unfriends when `starred` is true and follows
        // otherwise; `starred` itself changes only when the server reply succeeds.
        imgStar.setOnClickListener {
            try {
                if (isLoggedIn()) {
                    if (starred){
                        unfriendUser()
                    }else{
                        followUser()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The subscribe and unsubscribe buttons are not gated by `isLoggedIn`; they only check for
        // a network connection.
        btnSubscribe.setOnClickListener {
            try {
                subscribeUser()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        btnUnSubscribe.setOnClickListener {
            try {
                unsubscribeUser()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // Hands the detail screen the name, id and block flag taken from the last fetch.
        imgRightNav.setOnClickListener {
            val intent = Intent(this, UserDetailOtherActivity::class.java)
            intent.putExtra("USER_NAME",userName)
            intent.putExtra("USER_ID",userId)
            intent.putExtra("is_block", blocked)
            startActivity(intent)
        }

        // Leaving the own profile reports result code 1001 to the caller; another user's profile
        // closes without setting a result.
        imgBack.setOnClickListener {
            if (userId == getPreferences().getLong("USER_ID", 0)) {
               setResult(resultCode)
                finish()
            }else{
                finish()
            }
        }

        // Opens the full-screen viewer with the profile picture URL as "userprofile" and the
        // display name as "name".
        imgUserProfile.setOnClickListener {
            try {
                val intent = Intent(
                    this@UserProfileActivityNwq,
                    UserProfileImageActivity::class.java
                )
                intent.putExtra(
                    "userprofile",
                   if (userData.tiPedastrain != null && userData.tiPedastrain==1) {
                        userData.vProfilePic
                    } else {
                        userData.vProfilePic
                    }
                )
                intent.putExtra("name", userData.vName)
                startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The QR image opens in the same viewer only when its URL is non-empty. A null URL throws
        // inside the try block, and the catch prints it.
        imgQrCode.setOnClickListener {
            try {
                if (userData.vQrCodeImg!!.isNotEmpty()) {
                    val intent = Intent(
                        this@UserProfileActivityNwq,
                        UserProfileImageActivity::class.java
                    )
                    intent.putExtra("userprofile", userData.vQrCodeImg)
                    intent.putExtra("name", userData.vName)
                    startActivity(intent)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Tapping the rating text opens the rating dialog, which starts from the number currently
        // shown in this text.
        userRatingBar.setOnClickListener {
            try {
                showRatingDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns true only when "IS_LOGGED" is true and "IS_GUEST" is false. For example, a guest
     * session with both flags true returns false. Every false result also shows the registration
     * dialog as a side effect, so callers only need to check the return value.
     */
    private fun isLoggedIn(): Boolean {
        val isLogin = getPreferences().getBoolean("IS_LOGGED",false).booleanOrDefault(false)
        val isGuest = getPreferences().getBoolean("IS_GUEST",false).booleanOrDefault(false)
        if (isLogin && !isGuest) {
            return true
        }
        val dialog = RegistrationRequiredDialog(this@UserProfileActivityNwq)
        dialog.show()
        return false
    }

    /**
     * Builds a title-less, full-width dialog with a transparent background. `requestWindowFeature`
     * must run before `setContentView`, which is why the window is set up first.
     */
    private fun showRatingDialog() {
        val dialog = Dialog(this)

        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_rate_user)
        // Starts the stars at the value shown on the profile. For example, text "4.5" becomes
        // 4.5f. Text that does not parse as a number throws here, and the click handler that
        // called this method catches it.
        dialog.ratingBarUser.rating = userRatingBar.text.toString().toFloat()

        // Submits whatever rating the user left on the stars, then closes the dialog without
        // waiting for the reply.
        dialog.btnSubmit.setOnClickListener {
            addUserRating(dialog.ratingBarUser.rating)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Sends the chosen rating for `userId` with the shared signing headers, in this order: nonce,
     * timestamp, signature, and a bearer token from the "AUTHORIZATION" preference (empty when
     * unset). A failure only hides the progress dialog.
     */
    private fun addUserRating(rating: Float) {
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)
        val service = ApiClient().createService(UserApi::class.java)
        service.addUserRating(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId, rating, getLanguage())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse?>) {
                    dismissProgressDialog()

                    if (response.isSuccessful) {
                        // Only code 200 counts as success. The server's message is shown, and the
                        // profile is fetched again so the displayed rating updates.
                        if (response.body()!!.responseCode != null && response.body()!!.responseCode==200 ) {
                            SnackbarHelper.showPrimarySnackbar(findViewById(android.R.id.content),response.body()!!.responseMessage!!,2000)
                            fetchUserProfile(userId)
                        }
                    }
                }
            })
    }

    /**
     * The `userId` parameter shadows the field of the same name; every caller in this class passes
     * the field itself.
     */
    private fun fetchUserProfile(userId: Long) {
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)
        val service = ApiClient().createService(UserApi::class.java)
        service.viewUserProfile(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId, getLanguage())
            .enqueue(object : Callback<UserResponse> {
                override fun onFailure(call: Call<UserResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse?>) {
                    dismissProgressDialog()

                    if (response.isSuccessful) {

                        // A reply header of "X-Authenticated: false" logs the user out and skips
                        // all further handling. This check runs before the body is read.
                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivityNwq)
                            return
                        }

                        // Any code other than 200, or a missing code, leaves every view and field
                        // as it was after the previous fetch.
                        if (response.body()?.responseCode != null && response.body()?.responseCode == 200 ) {

                            // With code 200, `responseData` must be present, because it is
                            // force-unwrapped.
                            userData = response.body()!!.responseData!!

                            // The chat database copy is refreshed before any view is updated.
                            saveUserToDb(userData)

                            val vVehicleBrandName = userData.vVehicleBrandName
                            val vVehiclePlateNo = userData.vVehiclePlateNo

                            textAboutUser.text = getString(R.string.lbl_about_user)
                            // The post and group counts are formatted into string resources; the
                            // About label text stays fixed.
                            textPosts.text = getString(R.string.posts, userData.itotalFeedCount)
                            textGroups.text = getString(R.string.lbl_groups_,userData.totalGroups)

                            subscribersCount= userData.totalSubscribers.toString()
                            subscriptionsCount= userData.totalSubscriptions.toString()
                            userName=userData.vName.toString()

                            // `isBlocked` must be present in a code-200 reply.
                            blocked=userData.isBlocked!!

                            // Only `isBuddy == 1` fills the star; null or any other value shows
                            // the empty star and clears `starred`.
                            if (userData.isBuddy !=null && userData.isBuddy == 1) {
                                imgStar.setImageResource(R.drawable.ic_fill_star)
                                starred=true
                            }else{
                                imgStar.setImageResource(R.drawable.ic_star_normal)
                                starred=false
                            }

                            // Only an explicit 0 shows Subscribe. A null, a 1 or any other value
                            // shows Unsubscribe; for example, a missing `isSubscribed` leaves the
                            // Unsubscribe button visible.
                            if (userData.isSubscribed !=null && userData.isSubscribed ==0) {
                                btnSubscribe.visibility = View.VISIBLE
                                btnUnSubscribe.visibility = View.GONE
                            }else{
                                btnUnSubscribe.visibility = View.VISIBLE
                                btnSubscribe.visibility = View.GONE
                            }

                            txtSubscribers.text="${getString(R.string.lbl_subscribers)} (${subscribersCount})"
                            txtSubscriptions.text="${getString(R.string.lbl_subscriptions)} (${subscriptionsCount})"

                            // When the reply has no business id, `businessId` keeps its previous
                            // value.
                            if (userData.iBusinessDetailId !=null) {
                                businessId = userData.iBusinessDetailId!!
                            }

                            // One spinning drawable serves as the placeholder for every image load
                            // made while handling this reply.
                            val circularProgressDrawable = CircularProgressDrawable(this@UserProfileActivityNwq)
                            circularProgressDrawable.setStrokeWidth(5f)
                            circularProgressDrawable.setCenterRadius(30f)
                            circularProgressDrawable.start()

                            if (userData.tiPedastrain !=null && userData.tiPedastrain == 1) {
                                ImageLoader.with(this@UserProfileActivityNwq)
                                    .load(userData.vProfilePic)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.ic_user_profile))
                                    .into(imgUserProfile)
                            }else{
                                ImageLoader.with(this@UserProfileActivityNwq)
                                    .load(userData.vProfilePic)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.ic_user_profile))
                                    .into(imgUserProfile)
                            }

                            // The QR image is loaded only when `vQrCodeImg` is non-empty; this
                            // field must be non-null in a code-200 reply.
                            if (userData.vQrCodeImg!!.isNotEmpty()) {
                                ImageLoader.with(this@UserProfileActivityNwq)
                                    .load(userData.vQrCodeImg)
                                    .apply(RequestOptions.fitCenterTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                                    .into(imgQrCode)
                            }

                            textUserName.text = userData.vName
                            // Joins brand and plate as "brand | plate". A null field shows as the
                            // text "null", for example "null | AB123".
                            textModelPlate.text = "$vVehicleBrandName | $vVehiclePlateNo"

                            // This text is what `showRatingDialog` parses to set its starting
                            // stars.
                            userRatingBar.text= userData.rating.toString()

                            // A non-empty front line is unescaped from Java-style escapes, so the
                            // two characters "\n" become a line break. `LinkMovementMethod` makes
                            // any links in it clickable. A null or empty front line hides the
                            // view.
                            if (userData.vFrontLine != null && userData.vFrontLine!!.isNotEmpty()) {
                                textFrontLines.visibility=View.VISIBLE
                                textFrontLines.movementMethod = LinkMovementMethod()
                                textFrontLines.text = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(userData.vFrontLine)
                            }else{
                                textFrontLines.visibility=View.GONE
                            }

                            textCarName.text= userData.vVehicleBrandName
                            textMsgPlateNo.text= userData.vVehiclePlateNo

                            // `tiPedastrain` must be non-null here. Both branches hide the same
                            // five vehicle and name views; only the branch for 0 also loads the
                            // brand logo into `imgVehicleLogo`.
                            if (userData.tiPedastrain!! == 0) {
                                txtNowInUse.visibility=View.GONE
                                clCarDetail.visibility=View.GONE
                                imgVehicleLogo.visibility=View.GONE
                                clUserName.visibility=View.GONE
                                viewUseBorder.visibility=View.GONE

                                ImageLoader.with(this@UserProfileActivityNwq)
                                    .load(userData.vVehicleBrandLogo)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                                    .into(imgVehicleLogo)
                            }else{
                                txtNowInUse.visibility=View.GONE
                                clCarDetail.visibility=View.GONE
                                imgVehicleLogo.visibility=View.GONE
                                clUserName.visibility=View.GONE
                                viewUseBorder.visibility=View.GONE
                            }

                            // Every successful fetch installs a new adapter, and the tab stored in
                            // `selectedTab` is reopened.
                            setupViewPager()
                        }
                    }
                }
            })
    }


    private fun setupViewPager() {
        vpUserProfile.adapter = ProfilePagerAdapter(supportFragmentManager)
        vpUserProfile.offscreenPageLimit = 0
        // The header colours are set before the page changes, so they match `selectedTab` even if
        // no page-selected callback fires.
        selectTab(selectedTab)
        vpUserProfile.currentItem = selectedTab
        vpUserProfile.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // `i` is the left-most visible page, so the car detail block follows the page being
            // swiped away from. For example, while moving from page 0 to page 1, `i` stays 0 until
            // page 1 fully settles.
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                LogUtils.logVerbose("VIR","onPageScrolled")

                if (i == 0) {
                    if (userId == getPreferences().getLong("USER_ID", 0)) {
                        clCarDetail.visibility=View.GONE
                    }else{
                        clCarDetail.visibility=View.VISIBLE
                    }
                }else if (i == 1) {
                    clCarDetail.visibility=View.GONE

                }else if (i == 2) {
                    clCarDetail.visibility=View.GONE
                }
            }

            // Keeps the header colours and `selectedTab` in step with swipes, not only with taps
            // on the labels.
            override fun onPageSelected(i: Int) {
                selectTab(i)
            }

            override fun onPageScrollStateChanged(i: Int) {
                LogUtils.logVerbose("VIR","onPageScrollStateChanged")
            }
        })
    }

    /**
     * `FragmentStatePagerAdapter` calls `getItem` when a page needs a fragment. This adapter
     * returns the activity's own fragment instances, each with a new bundle built from the current
     * `userId` and `groupId`.
     */
    private inner class ProfilePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    val bundleObject = Bundle()
                    bundleObject.putLong("USER_ID",userId)
                    bundleObject.putBoolean("is_user_profile", true)
                    aboutFragment.arguments = bundleObject

                    aboutFragment
                }

                // Position 1 is reached from the Groups label. It shows the message-list fragment
                // with flags for group feed, user profile and other user.
                1 -> {
                    val bundleObject = Bundle()
                    bundleObject.putLong("USER_ID", userId)
                    bundleObject.putLong("G_ID", groupId)
                    bundleObject.putBoolean("IS_GROUP_FEED",true)
                    bundleObject.putBoolean("IS_GROUP",true)
                    bundleObject.putBoolean("is_user_profile", true)
                    bundleObject.putBoolean("is_other_user",true)
                    postsFragment.arguments = bundleObject

                    postsFragment
                }

                2 -> {
                    val bundleObject = Bundle()
                    bundleObject.putLong("USER_ID", userId)
                    bundleObject.putLong("G_ID", groupId)
                    bundleObject.putBoolean("is_my_profile", false)
                    // The feed fragment is told the subscription state each time this page is
                    // requested, so `isSubscribed == 1` becomes following, and null or 0 does not.
                    groupsFragment.setFollowing(userData.isSubscribed !=null && userData.isSubscribed == 1)
                    bundleObject.putBoolean("is_user_profile", true)
                    groupsFragment.arguments = bundleObject

                    groupsFragment
                }else -> {
                    val bundleObject = Bundle()
                    bundleObject.putLong("USER_ID", userId)
                    profileFragment.arguments = bundleObject
                    bundleObject.putBoolean("is_user_profile", true)

                    profileFragment
                }
            }
        }

        /**
         * The pager always has three pages, at positions 0 to 2.
         */
        override fun getCount(): Int {
            return 3
        }
    }

    /**
     * Stores the position and colours the labels: 0 marks About, 1 marks Groups and 2 marks Posts
     * as active in black, with the others in gray. Any other value only updates `selectedTab`.
     */
    fun selectTab(position: Int) {
        selectedTab = position
        val activeColor = ContextCompat.getColor(this, R.color.colorBlack)
        val inactiveColor = ContextCompat.getColor(this, R.color.colorGray1)
        when (position) {
            0 -> {
                textAboutUser.setTextColor(activeColor)
                textGroups.setTextColor(inactiveColor)
                textPosts.setTextColor(inactiveColor)
            }

            1 -> {
                textAboutUser.setTextColor(inactiveColor)
                textGroups.setTextColor(activeColor)
                textPosts.setTextColor(inactiveColor)
            }

            2 -> {
                textAboutUser.setTextColor(inactiveColor)
                textGroups.setTextColor(inactiveColor)
                textPosts.setTextColor(activeColor)
            }
        }
    }

    /**
     * Sends follow flag 1 for `userId`, with no network check and without showing a progress
     * dialog first.
     */
    private fun followUser() {
        val service = ApiClient().createService(FollowUserApi::class.java)
        service.followUser(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId,1, getLanguage())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {

                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivityNwq)
                            return
                        }else{
                            val responseBody = response.body()!!
                            // A missing or non-200 code shows the server's message as an error
                            // under the root layout; only code 200 sets `starred` and fills the
                            // star.
                            if (responseBody.responseCode == null || !(responseBody.responseCode == 200)) {
                                SnackbarHelper.showErrorSnackbar(findViewById(R.id.llUserProfRoot), responseBody.responseMessage!!, 2000)
                            } else {
                                starred=true
                                imgStar.setImageResource(R.drawable.ic_fill_star)

                                SnackbarHelper.showPrimarySnackbar(findViewById(R.id.llUserProfRoot), responseBody.responseMessage!!, 2000)
                            }
                        }

                    }
                }
            })
    }

    /**
     * Mirrors `followUser` with the unfriend endpoint, which takes no flag; success clears
     * `starred` and empties the star.
     */
    private fun unfriendUser() {
        val service = ApiClient().createService(FollowUserApi::class.java)
        service.unfriendUser(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId, getLanguage())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {

                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivityNwq)
                            return
                        }else{
                            val responseBody = response.body()!!
                            if (responseBody.responseCode == null || !(responseBody.responseCode == 200)) {
                                SnackbarHelper.showErrorSnackbar(findViewById(R.id.llUserProfRoot), responseBody.responseMessage!!, 2000)
                            } else {
                                starred=false
                                imgStar.setImageResource(R.drawable.ic_star_normal)
                                SnackbarHelper.showPrimarySnackbar(findViewById(R.id.llUserProfRoot), responseBody.responseMessage!!, 2000)
                            }
                        }

                    }
                }
            })
    }


    /**
     * The server's subscribe call uses flag 0, and unsubscribe uses flag 1. The local state, the
     * buttons and the feed fragment change right after a 200 reply, and a refetch then derives
     * them again from the server's data.
     */
    private fun subscribeUser() {
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)

        val service = ApiClient().createService(UserApi::class.java)
        service.subscribeUnsubscribeUser(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId,0, getLanguage())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse?>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.responseCode != null && response.body()!!.responseCode==200 ) {
                            groupsFragment.setFollowing(true)
                            userData.isSubscribed=1
                            btnSubscribe.visibility=View.GONE
                            btnUnSubscribe.visibility=View.VISIBLE

                            SnackbarHelper.showPrimarySnackbar(findViewById(android.R.id.content),response.body()!!.responseMessage!!,2000)

                            fetchUserProfile(userId)
                        }
                    }
                }
            })
    }

    /**
     * Sends flag 1 for `userId`. A 200 reply marks the profile as not subscribed, shows Subscribe,
     * tells the feed fragment it is no longer following, and fetches the profile again.
     */
    private fun unsubscribeUser() {
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)

        val service = ApiClient().createService(UserApi::class.java)
        service.subscribeUnsubscribeUser(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),"Bearer ${getPreferences().getString(
                "AUTHORIZATION", "")}", userId,1, getLanguage())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse?>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {

                        if (response.body()!!.responseCode != null && response.body()!!.responseCode==200 ) {
                            groupsFragment.setFollowing(false)
                            userData.isSubscribed=0
                            btnSubscribe.visibility=View.VISIBLE
                            btnUnSubscribe.visibility=View.GONE

                            SnackbarHelper.showPrimarySnackbar(findViewById(android.R.id.content),response.body()!!.responseMessage!!,2000)

                            fetchUserProfile(userId)
                        }
                    }
                }
            })
    }


    /**
     * Uses the same result rule as the back icon: result code 1001 for the own profile, no result
     * for anyone else's.
     */
    override fun onBackPressed() {
        if (userId == getPreferences().getLong("USER_ID", 0)) {
            setResult(resultCode)
            finish()
        }else{
            finish()
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The `resultCode` parameter shadows the field, so the field is reached as
        // `this.resultCode` to compare it with the request code.
        if (requestCode == this.resultCode) {
            // Accepts only `RESULT_OK` with data. The "RESPONSE" extra is stored in `masterData`,
            // but the name and picture are redrawn only when this is the own profile.
            if (resultCode == Activity.RESULT_OK && data != null) {
                masterData = data.getParcelableExtra("RESPONSE") as UserMasterResponseFields

                if (userId == getPreferences().getLong("USER_ID", 0)) {

                    textUserName.text = masterData.vName

                    val circularProgressDrawable = CircularProgressDrawable(this@UserProfileActivityNwq)
                    circularProgressDrawable.setStrokeWidth(5f)
                    circularProgressDrawable.setCenterRadius(30f)
                    circularProgressDrawable.start()

                    ImageLoader.with(this)
                        .load(masterData.vProfilePic)
                        .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.ic_user_profile))
                        .into(imgUserProfile)
                }
            }
        }
    }

    /**
     * `onStart` runs on each return to the foreground, so the `isRegistered` check avoids a second
     * registration. Unregistering waits until `onDestroy`, so events still arrive while the
     * activity is stopped.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Zeroes the follow flag in both cached records, then broadcasts the updated profile to other
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowEventChange(event: UnfollowUserEvent) {
        userData.isFollow = 0
        homeData.isFollow = 0

        postBuddyEvent()
    }

    /**
     * While this activity is registered, the `UserBuddyEvent` sent by `postBuddyEvent` also
     * reaches this handler, which takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: UserBuddyEvent) {

    }

    /**
     * Copies a subset of `userData` into a new `HomeResponseFields` record for the event, with
     * `rating` going into `fRating`.
     */
    private fun postBuddyEvent() {
        val responseData = HomeResponseFields()
        responseData.vVehiclePlateNo = userData.vVehiclePlateNo
        responseData.vName = userData.vName
        responseData.iUserId = userData.iUserId
        responseData.isFollow = userData.isFollow
        responseData.vISDCode = userData.vISDCode
        responseData.vMobileNumber = userData.vMobileNumber
        responseData.fRating = userData.rating

        val event = UserBuddyEvent(responseData)
        EventBus.getDefault().post(event)
    }


    /**
     * Looks up the chat user by the profile id and the signed-in id, both as strings. Only an
     * existing row is updated with the new name, vehicle colour, logo and picture, the picture
     * going into both `vProfilePic` and `mUrl`. When no row is found, nothing is written. Any
     * exception is caught and logged.
     */
    fun saveUserToDb(mUserResponseData: UserResponseFields) {
        try {
            val database = AppDatabase.getInstance()
            val chatDao = database.chatDao()
            // This local `userData` is the chat database row and shadows the activity's profile
            // field of the same name.
            val userData = chatDao.getChatUser(mUserResponseData.iUserId?.toString(), getPreferences().getLong(
                "USER_ID", 0).toString())

            if (userData != null) {
                userData.mUserName = mUserResponseData.vName
                userData.vVehicleColorCode = mUserResponseData.vVehicleColorCode
                userData.vVehicleBrandLogo = mUserResponseData.vVehicleBrandLogo
                userData.vProfilePic = mUserResponseData.vProfilePic
                userData.mUrl = mUserResponseData.vProfilePic
                AppDatabase.getInstance().chatDao().insertChatUser(userData)
            }
        } catch (e: Exception) {
            LogUtils.logError("setUserData =>", e.stackTrace.toString())
        }
    }
}
