/*
 * Shows a user's profile, either someone else's or the signed-in user's own, and lets the viewer
 * follow, unfollow, message, call, rate or locate that user. onCreate calls initData, which reads
 * the intent extras and compares the profile id with the stored USER_ID to pick own-profile mode.
 * setupClickListeners then starts loadUserProfile and wires every button. A successful load
 * replaces userData, fills the views, sets the buddy icon, builds the three-page pager and posts a
 * UserBuddyEvent. The follow, unfollow and rating calls later read and update that same userData.
 * An EventBus registration held from onStart to onDestroy lets an UnfollowUserEvent posted
 * anywhere reset the follow state, and edits to the own profile come back through
 * onActivityResult.
 */
package com.jallavia.userprofile

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.jallavia.chat.jid.LogUtils
import com.jallavia.events.UnfollowUserEvent
import com.jallavia.events.UserBuddyEvent
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.settings.MyProfileActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.booleanOrDefault
import com.makeramen.roundedimageview.RoundedImageView
import com.network.ApiClient
import com.network.api.FollowUserApi
import com.network.api.UserApi
import com.network.model.HomeResponseFields
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import com.network.model.UserResponse
import com.network.model.UserResponseFields
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * UserProfileActivity
 *
 * - Displays user profile with tab switching
 * - Handles buddy actions (follow, unfollow, call, message)
 * - Loads user profile via API
 */
class UserProfileActivity : BaseActivity() {

    /**
     * Id of the profile being shown; it stays 0 when the intent carries neither USER_ID nor
     * RESPONSE. It is passed to every API call and to every pager fragment.
     */
    private var userId: Long = 0
    /**
     * Forwarded only to the feed page and the third garage page through their arguments.
     */
    private var groupId: Long = 0
    /**
     * Stays 0 unless a profile response carries iBusinessDetailId. setupViewPager runs after that
     * assignment, so the third page receives the loaded value.
     */
    private var businessDetailId: Long = 0
    /**
     * Replaced as a whole by each successful profile load. Until the first load arrives, click
     * handlers read a freshly constructed UserResponseFields.
     */
    private var userData: UserResponseFields = UserResponseFields()
    private var homeResponse: HomeResponseFields = HomeResponseFields()
    /**
     * Used both as the request code for MyProfileActivity and as the result code that setResult
     * sends back on leaving in own-profile mode.
     */
    private var editRequestCode: Int = 1001
    /**
     * Filled only from the result that MyProfileActivity returns.
     */
    private var masterResponse: UserMasterResponseFields = UserMasterResponseFields()

    /**
     * The layout must be set before initData looks up views. initData must run before
     * setupClickListeners, because the profile load started there uses the userId that initData
     * resolves.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        initData()
        setupClickListeners()
    }

    // ------------------- INITIALIZATION -------------------

    private fun initData() {
        userId = intent.getLongExtra("USER_ID", 0)
        groupId = intent.getLongExtra("G_ID", 0)

        if (intent.hasExtra("RESPONSE")) {
            homeResponse = intent.getParcelableExtra<HomeResponseFields>("RESPONSE")!!
            // This runs before the own-profile check below, so the toolbar, the hidden views, the
            // profile load, the pager and the follow calls all use the id taken from the RESPONSE
            // extra.
            userId = homeResponse.iUserId!!
        }
        // Id of the signed-in user. Equality with userId selects own-profile mode, here and again
        // in the tab, pager, back and result handlers.
        val userID = getPreferences().getLong("USER_ID", 0L)

        // In own-profile mode the edit icon appears, and the plate text, the message/call row, the
        // car details and the location icon are hidden.
        if (userId == userID) {
            setToolbarTitle(getString(R.string.nav_item_1), true, true)
            val editIcon = findViewById<AppCompatImageView>(R.id.imgRightNav)
            editIcon.visibility = View.VISIBLE
            editIcon.setImageResource(R.drawable.edit)
            findViewById<AppCompatTextView>(R.id.textModelPlate).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.llAddMsgCall).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.imgLocation).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.llAddPostGarage).setBackgroundColor(Color.WHITE)
        } else {
            setToolbarTitle(getString(R.string.user_profile), true, true)
        }
    }

    // ------------------- API CALLS -------------------

    private fun loadUserProfile(userId: Long) {
        // When offline, the method returns before the progress dialog is shown, so the screen
        // keeps whatever it displayed before.
        if (!AppUtils.checkNetworkConnected(this, true)) return
        // Both callbacks dismiss this dialog.
        showProgressDialog(this)

        // Each request carries a fresh nonce, timestamp and signature from RequestSigner plus a
        // bearer token from preferences, which is empty when no token is stored.
        ApiClient()
            .createService(UserApi::class.java)
            .viewUserProfile(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + getPreferences().getString("AUTHORIZATION", ""),
                userId,
                getLanguage()
            ).enqueue(object : Callback<UserResponse> {

                override fun onResponse(
                    call: Call<UserResponse>?,
                    response: Response<UserResponse>?
                ) {
                    // The dialog is dismissed before any check, so it also disappears on the early
                    // logout return and on non-2xx responses.
                    dismissProgressDialog()

                    // A non-2xx HTTP status leaves every view unchanged.
                    if (response!!.isSuccessful) {
                        // An X-Authenticated header of "false" means the server rejected the
                        // session. The user is logged out and nothing is filled in.
                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivity)
                            return
                        }

                        val responseCode = response.body()?.responseCode
                        // The body carries its own responseCode apart from the HTTP status. Any
                        // value other than 200, or null, leaves the screen unchanged.
                        if (responseCode != null && responseCode == 200) {
                            // Later follow, unfollow, message, call and rating actions all read
                            // this replaced object.
                            userData = response.body()!!.responseData!!
                            val vVehicleBrandName = userData.vVehicleBrandName
                            val vVehiclePlateNo = userData.vVehiclePlateNo

                            // Fill tabs and profile details
                            findViewById<AppCompatTextView>(R.id.textAds).text =
                                getString(R.string.ads_, userData.totalAds)
                            findViewById<AppCompatTextView>(R.id.textPosts).text =
                                getString(R.string.posts, userData.itotalFeedCount)
                            // For example, 3 offers show as the shops label followed by " (3)".
                            findViewById<AppCompatTextView>(R.id.textGarage).text =
                                getString(R.string.shops) + " (" + userData.itotalOfferCount + ")"
                            // The friends count comes first, then the localized label, for example
                            // "12" followed by the friends string.
                            findViewById<AppCompatTextView>(R.id.txtTotalFriend).text =
                                "${userData.friends} ${getString(R.string.lbl_friends)}"

                            // The field is overwritten only when a value is present, so an id from
                            // an earlier load survives a reload whose response lacks it.
                            if (userData.iBusinessDetailId != null) {
                                businessDetailId = userData.iBusinessDetailId!!
                            }

                            // A single spinner drawable serves as the placeholder for both the
                            // profile picture and the vehicle logo. The images are circle-cropped
                            // and fall back to their error drawables when loading fails.
                            val circularProgressDrawable = CircularProgressDrawable(this@UserProfileActivity)
                            circularProgressDrawable.setStrokeWidth(5f)
                            circularProgressDrawable.setCenterRadius(30f)
                            circularProgressDrawable.start()

                            if (userData.tiPedastrain != null && userData.tiPedastrain == 1) {
                                ImageLoader.with(this@UserProfileActivity)
                                    .load(userData.vProfilePic)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.ic_user_profile))
                                    .into(findViewById<AppCompatImageView>(R.id.imgUserProfile))
                            } else {
                                ImageLoader.with(this@UserProfileActivity)
                                    .load(userData.vProfilePic)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.ic_user_profile))
                                    .into(findViewById<AppCompatImageView>(R.id.imgUserProfile))
                            }

                            // Only isNear == 1 swaps in the blue location icon. Otherwise the icon
                            // from the layout stays.
                            if (response.body()!!.responseData!!.isNear != null &&
                                response.body()!!.responseData!!.isNear == 1
                            ) {
                                findViewById<AppCompatImageView>(R.id.imgLocation)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@UserProfileActivity,
                                            R.drawable.location_blue
                                        )
                                    )
                            }

                            findViewById<AppCompatTextView>(R.id.textUserName).text = userData.vName
                            // Brand and plate are joined with a bar, for example "Brand | AB123".
                            findViewById<AppCompatTextView>(R.id.textModelPlate).text =
                                "$vVehicleBrandName | $vVehiclePlateNo"

                            // The rating is shown as plain text. showRatingDialog later parses
                            // this same text back into a Float, so it has to stay in a numeric
                            // form.
                            findViewById<AppCompatTextView>(R.id.userRatingBar).text =
                                userData.rating.toString()
                            findViewById<AppCompatTextView>(R.id.textCarName).text =
                                userData.vVehicleBrandName
                            findViewById<AppCompatTextView>(R.id.textMsgPlateNo).text =
                                userData.vVehiclePlateNo

                            // Pedestrian vs driver
                            if (userData.tiPedastrain!! == 0) {
                                // A value of 0 shows the vehicle views. Because this runs after
                                // initData, it makes clCarDetail visible again even in own-profile
                                // mode; the tab and pager handlers set its visibility afterwards.
                                findViewById<AppCompatTextView>(R.id.txtNowInUse).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.VISIBLE
                                findViewById<RoundedImageView>(R.id.imgVehicleLogo).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.clUserName).visibility = View.VISIBLE
                                findViewById<View>(R.id.viewUseBorder).visibility = View.VISIBLE

                                ImageLoader.with(this@UserProfileActivity)
                                    .load(userData.vVehicleBrandLogo)
                                    .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                                    .into(findViewById<RoundedImageView>(R.id.imgVehicleLogo))
                            } else {
                                // Any non-zero value hides every vehicle-related view.
                                findViewById<AppCompatTextView>(R.id.txtNowInUse).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
                                findViewById<RoundedImageView>(R.id.imgVehicleLogo).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.clUserName).visibility = View.GONE
                                findViewById<View>(R.id.viewUseBorder).visibility = View.GONE
                            }

                            // Buddy status
                            updateBuddyIcon(userData.isFollow!!)
                            // Each successful load, including the reload after a rating, installs
                            // a new adapter and adds another page-change listener.
                            setupViewPager()
                            // Called after userData is replaced, so subscribers receive the
                            // freshly loaded follow state and rating.
                            postBuddyEvent()
                        }
                    }
                }

                // A network failure only dismisses the dialog and shows no message.
                override fun onFailure(call: Call<UserResponse>?, t: Throwable?) {
                    dismissProgressDialog()
                }
            })
    }

    /**
     * Sends a follow request for userId. Only a confirmed 200 changes local state, which keeps the
     * icon in line with the server.
     */
    private fun followUser() {
        ApiClient().createService(FollowUserApi::class.java)
            .followUser(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + getPreferences().getString("AUTHORIZATION", "")!!,
                userId,
                lang = getLanguage()
            ).enqueue(object : Callback<SuccessResponse> {

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivity)
                            return
                        }

                        val responseCode = response.body()!!.responseCode
                        if (responseCode != null && responseCode == 200) {
                            // isFollow is set before postBuddyEvent, which copies it into the
                            // event.
                            userData.isFollow = 1
                            postBuddyEvent()
                            updateBuddyIcon(1)
                            // The server's message is shown for 2000 ms.
                            SnackbarHelper.showPrimarySnackbar(
                                findViewById<LinearLayout>(R.id.llUserProfRoot),
                                response.body()!!.responseMessage!!,
                                2000
                            )
                        } else {
                            // A body code other than 200 shows the server's message as an error
                            // snackbar, and the follow state stays unchanged.
                            SnackbarHelper.showErrorSnackbar(
                                findViewById<LinearLayout>(R.id.llUserProfRoot),
                                response.body()!!.responseMessage!!,
                                2000
                            )
                        }
                    }
                }

                // On failure only the dialog is dismissed.
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }

    /**
     * Chosen by the buddy button whenever isFollow is not 0.
     */
    private fun unfollowUser() {
        ApiClient().createService(FollowUserApi::class.java)
            .unfollowUser(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + getPreferences().getString("AUTHORIZATION", "")!!,
                userId,
                getLanguage()
            ).enqueue(object : Callback<SuccessResponse> {

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        if (response.headers().get("X-Authenticated") == "false") {
                            AppUtils.logout(this@UserProfileActivity)
                            return
                        }

                        val responseCode = response.body()!!.responseCode
                        if (responseCode != null && responseCode == 200) {
                            // This mirrors followUser: the state is set to 0 only after a
                            // confirmed 200, then the event is re-posted and the icon refreshed;
                            // other open profile screens learn of it through UnfollowUserEvent.
                            userData.isFollow = 0
                            postBuddyEvent()
                            updateBuddyIcon(0)
                            // This activity is itself subscribed while registered, so
                            // onFollowEventChange also runs. It sets isFollow to 0 again and posts
                            // a second UserBuddyEvent.
                            EventBus.getDefault().post(UnfollowUserEvent())
                            SnackbarHelper.showPrimarySnackbar(
                                findViewById<LinearLayout>(R.id.llUserProfRoot),
                                response.body()!!.responseMessage!!,
                                2000
                            )
                        } else {
                            // Non-200 codes leave isFollow untouched.
                            SnackbarHelper.showErrorSnackbar(
                                findViewById<LinearLayout>(R.id.llUserProfRoot),
                                response.body()!!.responseMessage!!,
                                2000
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }

    /**
     * Sends the rating chosen in the dialog. A confirmed 200 shows the server's message and then
     * reloads the whole profile, which refreshes the displayed rating along with the tab counts.
     */
    private fun submitRating(rating: Float) {
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgressDialog(this)

        ApiClient().createService(UserApi::class.java)
            .addUserRating(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + getPreferences().getString("AUTHORIZATION", ""),
                userId,
                rating,
                getLanguage()
            ).enqueue(object : Callback<SuccessResponse> {

                override fun onResponse(
                    call: Call<SuccessResponse>?,
                    response: Response<SuccessResponse>?
                ) {
                    dismissProgressDialog()
                    if (response!!.isSuccessful) {
                        val responseCode = response.body()!!.responseCode
                        if (responseCode != null && responseCode == 200) {
                            SnackbarHelper.showPrimarySnackbar(
                                findViewById<View>(android.R.id.content),
                                response.body()!!.responseMessage!!,
                                2000
                            )
                            // The reload repeats the full fill path, including setupViewPager and
                            // postBuddyEvent.
                            loadUserProfile(userId)
                        }
                    }
                }

                // On failure only the dialog is dismissed, and the displayed rating is unchanged.
                override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                    dismissProgressDialog()
                }
            })
    }

    // ------------------- UI HELPERS -------------------

    private fun updateBuddyIcon(isFollow: Int) {
        // Only 1 shows the remove icon. Any other value, including 0, shows the add-as-buddy icon.
        if (isFollow == 1) {
            findViewById<AppCompatButton>(R.id.ivBuddy)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.remove_user, 0, 0, 0)
        } else {
            findViewById<AppCompatButton>(R.id.ivBuddy)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_as_buddy, 0, 0, 0)
        }
    }

    /**
     * The selected tab turns black and the other two gray. A position outside 0 to 2 leaves all
     * colors as they were.
     */
    fun updateTabColors(position: Int) {
        when (position) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.textAds).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                findViewById<AppCompatTextView>(R.id.textPosts).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
                findViewById<AppCompatTextView>(R.id.textGarage).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
            }
            1 -> {
                findViewById<AppCompatTextView>(R.id.textAds).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
                findViewById<AppCompatTextView>(R.id.textPosts).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                findViewById<AppCompatTextView>(R.id.textGarage).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.textAds).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
                findViewById<AppCompatTextView>(R.id.textPosts).setTextColor(ContextCompat.getColor(this, R.color.colorGray1))
                findViewById<AppCompatTextView>(R.id.textGarage).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            }
        }
    }

    private fun setupViewPager() {
        // A new FragmentStatePagerAdapter starts at page 0, which is why page 0 is highlighted
        // right after.
        findViewById<ViewPager>(R.id.vpUserProfile).adapter = ProfilePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vpUserProfile).offscreenPageLimit = 0
        updateTabColors(0)

        // Page selection, whether by swiping or by setting currentItem from a tab click, keeps the
        // tab colors in step.
        findViewById<ViewPager>(R.id.vpUserProfile)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    updateTabColors(position)
                }

                // During a drag, position is the page on the left. Swiping from page 0 toward page
                // 1 therefore keeps reporting 0, and the car details stay visible until page 1
                // settles.
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    LogUtils.logVerbose("VIR", "onPageScrolled")
                    // The rule here matches the tab click handlers: clCarDetail is visible only on
                    // page 0 of another user's profile.
                    if (position == 0) {
                        val userID = getPreferences().getLong("USER_ID", 0L)
                        if (userId == userID) {
                            findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.VISIBLE
                        }
                    } else if (position == 1) {
                        findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
                    } else if (position == 2) {
                        findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    LogUtils.logVerbose("VIR", "onPageScrollStateChanged")
                }
            })
    }

    /**
     * Copies the fields subscribers need from userData into a HomeResponseFields, with rating
     * mapped to fRating. Callers update isFollow first so the event carries the new state.
     */
    private fun postBuddyEvent() {
        val userResponse = HomeResponseFields().apply {
            vVehiclePlateNo = userData.vVehiclePlateNo
            vName = userData.vName
            iUserId = userData.iUserId
            isFollow = userData.isFollow
            vISDCode = userData.vISDCode
            vMobileNumber = userData.vMobileNumber
            fRating = userData.rating
        }
        EventBus.getDefault().post(UserBuddyEvent(userResponse))
    }

    private fun showRatingDialog() {
        // The window is sized to full width and wrap-content height with a transparent background,
        // so only the layout's own shape shows.
        val dialog = Dialog(this).apply {
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The platform requires requestWindowFeature to come before setContentView; reversing
            // the two throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_rate_user)
        }

        val ratingUser = dialog.findViewById<AppCompatRatingBar>(R.id.ratingBarUser)
        // The bar is prefilled from the displayed rating text, for example "4.5" becomes 4.5. Text
        // that is not numeric throws, and the try in the userRatingBar click handler catches it.
        ratingUser.rating = findViewById<AppCompatTextView>(R.id.userRatingBar)!!.text.toString().toFloat()
        dialog.findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            // The bar is read at click time so the user's change is sent. The dialog closes as
            // soon as the request is started.
            val ratingUser1 = dialog.findViewById<AppCompatRatingBar>(R.id.ratingBarUser)
            submitRating(ratingUser1.rating)
            dialog.dismiss()
        }
        dialog.show()
    }

    // ------------------- CLICK LISTENERS -------------------

    private fun setupClickListeners() {
        // The load starts before the listeners are wired. Its callback comes later on the main
        // thread, after this method has returned.
        loadUserProfile(userId)

        findViewById<AppCompatImageView>(R.id.imgLocation).setOnClickListener {
            // Only the latitude is checked. The URI embeds both coordinates as loc:lat,lng and is
            // limited to the maps app package.
            if (userData.dbLatitude != null) {
                try {
                    val uri = Uri.parse(
                        "http://maps.google.com/maps?q=loc:" +
                                userData.dbLatitude!! + "," +
                                userData.dbLongitude!!
                    )
                    val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    // When the maps app is missing, the exception is only printed and the user
                    // sees nothing.
                    e.printStackTrace()
                }
            } else {
                // Shown when the profile has no latitude, including before the first load
                // completes.
                AppUtils.showSimpleAlert(
                    this@UserProfileActivity,
                    getString(R.string.app_name),
                    this@UserProfileActivity.getString(R.string.lbl_location_not_determined)
                )
            }
        }

        // Consumes the click without further action
        findViewById<AppCompatTextView>(R.id.txtTotalFriend).setOnClickListener { }

        // The handler sets the page and the colors directly and applies the same car-detail rule
        // as onPageScrolled for page 0.
        findViewById<AppCompatTextView>(R.id.textAds).setOnClickListener {
            findViewById<ViewPager>(R.id.vpUserProfile).currentItem = 0
            updateTabColors(0)
            val userID = getPreferences().getLong("USER_ID", 0L)
            if (userId == userID) {
                findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.VISIBLE
            }
        }

        // Posts and shops never show the car details.
        findViewById<AppCompatTextView>(R.id.textPosts).setOnClickListener {
            findViewById<ViewPager>(R.id.vpUserProfile).currentItem = 1
            updateTabColors(1)
            findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.textGarage).setOnClickListener {
            findViewById<ViewPager>(R.id.vpUserProfile).currentItem = 2
            updateTabColors(2)
            findViewById<ConstraintLayout>(R.id.clCarDetail).visibility = View.GONE
        }

        // Messaging requires a logged-in, non-guest user. The chat is keyed by the user id as a
        // string, and nothing happens before the profile id is known.
        findViewById<AppCompatButton>(R.id.ivMessage).setOnClickListener {
            if (checkLoggedIn()) {
                val chatUserId = userData.iUserId
                if (chatUserId != null) {
                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("JID", chatUserId.toString())
                    intent.putExtra("USER_NAME", userData.vName)
                    intent.putExtra("USER_IMAGE", userData.vProfilePic)
                    startActivity(intent)
                }
            }
        }

        // isFollow 0 follows. Any other value, including null before the first load, unfollows.
        findViewById<AppCompatButton>(R.id.ivBuddy).setOnClickListener {
            if (checkLoggedIn()) {
                if (userData.isFollow == 0) {
                    followUser()
                } else {
                    unfollowUser()
                }
            }
        }

        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The ISD
        // code and the number are joined without a separator.
        findViewById<AppCompatButton>(R.id.ivCall).setOnClickListener {
            if (!userData.vMobileNumber.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + userData.vISDCode + userData.vMobileNumber)
                startActivity(intent)
            }
        }

        // The icon is made visible only in own-profile mode. The result comes back to
        // onActivityResult under editRequestCode.
        findViewById<AppCompatImageView>(R.id.imgRightNav).setOnClickListener {
            startActivityForResult(Intent(this, MyProfileActivity::class.java), editRequestCode)
        }

        // In own-profile mode the caller receives editRequestCode as the result code. Any other
        // profile just closes.
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            val userID = getPreferences().getLong("USER_ID", 0L)
            if (userId == userID) {
                setResult(editRequestCode)
                finish()
            } else {
                finish()
            }
        }

        // Opens the full-size picture viewer with the picture URL and name. Any throwable is
        // printed and the screen stays.
        findViewById<AppCompatImageView>(R.id.imgUserProfile).setOnClickListener {
            try {
                val intent = Intent(this@UserProfileActivity, UserProfileImageActivity::class.java)
                if (userData.tiPedastrain != null && userData.tiPedastrain == 1)
                    intent.putExtra("userprofile", userData.vProfilePic)
                else
                    intent.putExtra("userprofile", userData.vProfilePic)
                intent.putExtra("name", userData.vName)
                startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // Tapping the rating text opens the rating dialog. The try also catches a parse failure of
        // the displayed text.
        findViewById<AppCompatTextView>(R.id.userRatingBar).setOnClickListener {
            try {
                showRatingDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the same result as the back icon in own-profile mode.
     */
    override fun onBackPressed() {
        val userID = getPreferences().getLong("USER_ID", 0L)
        if (userId == userID) {
            setResult(editRequestCode)
            finish()
        } else {
            finish()
        }
        super.onBackPressed()
    }

    // ------------------- HELPERS -------------------

    private fun checkLoggedIn(): Boolean {
        // Returns true only when IS_LOGGED is true and IS_GUEST is false. A missing key counts as
        // false, so a user with neither key set gets the registration dialog and false.
        return if ((
                getPreferences().getBoolean("IS_LOGGED", false)).booleanOrDefault(false
            ) &&
            !(
                getPreferences().getBoolean("IS_GUEST", false)).booleanOrDefault(false
            )
        ) {
            true
        } else {
            RegistrationRequiredDialog(this).show()
            false
        }
    }

    // ------------------- PAGER ADAPTER -------------------

    private inner class ProfilePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * The pager has three pages, matching the three tab labels and the positions handled by
         * updateTabColors.
         */
        override fun getCount(): Int = 3

        /**
         * FragmentStatePagerAdapter calls this only when it needs a new fragment instance, so
         * userId, groupId and businessDetailId are read as they are at that moment. Page 0 is a
         * garage, page 1 the feed, and page 2 a garage that also receives the business id and
         * is_my_profile.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> GarageFragment().apply {
                    arguments = Bundle().apply {
                        putLong("USER_ID", this@UserProfileActivity.userId)
                        putBoolean("is_user_profile", true)
                    }
                }
                1 -> UserFeedFragment().apply {
                    arguments = Bundle().apply {
                        putLong("USER_ID", this@UserProfileActivity.userId)
                        putLong("G_ID", groupId)
                        putBoolean("is_user_profile", true)
                    }
                }
                else -> GarageFragment().apply {
                    arguments = Bundle().apply {
                        putLong("USER_ID", this@UserProfileActivity.userId)
                        putLong("G_ID", groupId)
                        putLong("iBusinessDetailId", businessDetailId)
                        putBoolean("is_my_profile", true)
                        putBoolean("is_user_profile", true)
                    }
                }
            }
        }
    }

    // ------------------- EVENT HANDLERS -------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: UserBuddyEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowEventChange(event: UnfollowUserEvent) {
        // The handler checks no user id, so any posted UnfollowUserEvent, including this
        // activity's own, resets this screen to not-following and re-posts the buddy event.
        userData.isFollow = 0
        updateBuddyIcon(userData.isFollow!!)
        postBuddyEvent()
    }

    override fun onStart() {
        // The isRegistered guard is needed because registering the same subscriber twice throws,
        // and onStart runs again each time the activity returns to the foreground. The
        // registration then lasts until onDestroy, so events also arrive while the activity is
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onDestroy() {
        // Unregistering here ends delivery before the activity is destroyed, so no event touches
        // its views afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    // ------------------- ACTIVITY RESULT -------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK edit result with data is handled. In own-profile mode it refreshes just
        // the name and picture from the returned data, and every other view keeps its loaded
        // values.
        if (requestCode == editRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    masterResponse = data.getParcelableExtra<UserMasterResponseFields>("RESPONSE")!!
                    val userID = getPreferences().getLong("USER_ID", 0L)
                    if (userId == userID) {
                        findViewById<AppCompatTextView>(R.id.textUserName).text =
                            masterResponse.vName
                        val circularProgressDrawable = CircularProgressDrawable(this)
                        circularProgressDrawable.setStrokeWidth(5f)
                        circularProgressDrawable.setCenterRadius(30f)
                        circularProgressDrawable.start()
                        ImageLoader.with(this)
                            .load(masterResponse.vProfilePic)
                            .apply(
                                RequestOptions.circleCropTransform().placeholder(circularProgressDrawable)
                                    .error(R.drawable.ic_user_profile)
                            )
                            .into(findViewById<AppCompatImageView>(R.id.imgUserProfile))
                    }
                }
            }
        }
    }
}
