/*
 * Shows another user's profile, passed in through the launching intent, and lets the viewer rate,
 * befriend or unfriend, follow or unfollow, message, call or block that user. onCreate fills the
 * views from the parcelled HomeResponseFields and then wires the click handlers. The toggle
 * handlers read the isBuddy or isFollow flag in userInfo at tap time to choose which request to
 * send. Each network action checks connectivity, shows a progress dialog, sends a signed request
 * with a bearer token from preferences, and dismisses the dialog in both callbacks. Successful
 * replies update userInfo and the button label, then post a UserBuddyEvent, or a BlockedUserEvent
 * for a block, on the default EventBus.
 */
package com.jallavia.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.events.BlockedUserEvent
import com.jallavia.events.UserBuddyEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.BlockUserApi
import com.network.api.FollowUserApi
import com.network.api.UserApi
import com.network.model.HomeResponseFields
import com.network.model.SuccessResponse

import kotlinx.android.synthetic.main.user_detail_activity.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserDetailActivity : BaseActivity() {
    /**
     * Copied from userInfo.iUserId only when the intent carries "extra_data"; otherwise it stays
     * 0. The friend, follow and block requests send this value, while rating and messaging read
     * userInfo.iUserId directly.
     */
    private var userId: Long = 0L
    /**
     * Starts as an empty instance and is replaced by the parcelled one. Its isBuddy and isFollow
     * fields change after successful requests, and those values decide what the next tap on each
     * toggle does.
     */
    private var userInfo: HomeResponseFields = HomeResponseFields()

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The layout must be set first because both helper calls touch synthetic view properties that
     * resolve against it. Loading runs before binding, so the handlers start from the intent's
     * state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_detail_activity)
        loadUserFromIntent()
        bindClickListeners()
    }

    /**
     * Does nothing when "extra_data" is absent: the labels keep their layout defaults and the back
     * image gets no listener. Any non-zero flag counts as set, so an isBuddy of 2 shows the remove
     * label just as 1 does.
     */
    private fun loadUserFromIntent() {

        if (intent.hasExtra("extra_data")) {
            userInfo = intent.getParcelableExtra("extra_data")!!
            setToolbarTitle(userInfo.vName!!.toString(), true, true)
            userId = userInfo.iUserId!!
            if (userInfo.isBuddy != 0) {
                tvAddasBuddy.text = getString(R.string.lbl_remove_to_friend)
            }else{
                tvAddasBuddy.text = getString(R.string.lbl_add_to_friends)
            }
            // The rating bar takes a Float, so fRating is converted. An absent value throws here
            // because of the non-null assertion.
            ratingBarUser.rating = userInfo.fRating!!.toFloat()

            if (userInfo.isFollow != 0) {
                tvFriendRequest.text = getString(R.string.lbl_cancel_friend_request)
            }else{
                tvFriendRequest.text = getString(R.string.lbl_send_friend_request)
            }
            imgBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                    onBackPressed()
                }

            })
        }
    }

    /**
     * Each toggle branches on the flag at click time rather than at bind time. As a result it
     * follows the flag updates made by earlier successful responses without rebinding.
     */
    private fun bindClickListeners() {
        tvAddasBuddy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (userInfo.isBuddy != 0) {
                    removeBuddy()
                } else {
                    sendBuddyRequest()
                }
            }
        })

        tvFriendRequest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (userInfo.isFollow != 0) {
                    unfollowUser()
                } else {
                    sendFollowRequest()
                }
            }
        })

        tvMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The chat screen receives the user id as a string under "JID", and
                // vVehicleBrandLogo is passed as the user image.
                val intent = Intent(this@UserDetailActivity, ChatActivity::class.java)
                intent.putExtra("JID", "${userInfo.iUserId}")
                intent.putExtra("USER_NAME", userInfo.vName)
                intent.putExtra("USER_IMAGE", userInfo.vVehicleBrandLogo)
                startActivity(intent)
            }
        })

        tvCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The number is asserted non-null. An empty string shows a 2000 ms snackbar
                // instead of dialing.
                val phone: String = userInfo.vMobileNumber!!

                if (phone.isNotEmpty()) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    val i = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                    startActivity(i)
                } else {
                    SnackbarHelper.showPrimarySnackbar(llUserRoot, "${getString(R.string.alert_no_user_contact)}", 2000)
                }
            }

        })

        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitRating()
            }
        })

        tvBlockBuddy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                blockUser()
            }
        })

    }

    /**
     * Sends the rating bar's current value for this user. On a 200 code it stores that value in
     * userInfo, posts the buddy event and closes the screen. On failure or any other code, the
     * dialog is dismissed and the screen stays open with no message. Unlike the other requests,
     * this reply is not checked for the X-Authenticated header.
     */
    private fun submitRating() {
        // Returns before any dialog is shown when the check reports no network. The same guard
        // opens every request method below.
        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val userApi: UserApi = ApiClient().createService(UserApi::class.java)
        // The nonce, timestamp and signature all come from the RequestSigner singleton. The token
        // is read from the "AUTHORIZATION" preference, with an empty default, and is prefixed with
        // "Bearer ".
        val call: Call<SuccessResponse> = userApi.addUserRating(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            ),
            userInfo.iUserId!!, ratingBarUser.rating, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    val response = response.body()

                    // A successful HTTP status is not enough: the body's own responseCode must
                    // also equal 200 before the local state changes.
                    if (response!!.responseCode != null && response.responseCode == 200) {
                        userInfo.fRating = ratingBarUser.rating

                        postBuddyEvent()
                        finish()
                    }
                }
            }
        })
    }


    /**
     * Asks the server to unfriend userId. On success it clears isBuddy, so the next tap on the
     * same view sends a buddy request again.
     */
    private fun removeBuddy() {
        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val homeApi: FollowUserApi = ApiClient().createService(FollowUserApi::class.java)
        val call: Call<SuccessResponse> = homeApi.unfriendUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            )!!,
            userId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    // Header.get returns null when the header is missing, and the nullable equals
                    // then yields false, so only an explicit "false" triggers logout. The return
                    // skips reading the body.
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(this@UserDetailActivity)
                        return
                    }
                    val requestResponse = response.body()

                    // A 200 code resets the flag and label, posts the event and shows the server's
                    // message in a primary snackbar. Any other code shows the same message in an
                    // error snackbar. Both branches assert that the message is non-null.
                    if (requestResponse!!.responseCode != null && requestResponse.responseCode == 200) {
                        userInfo.isBuddy = 0
                        tvAddasBuddy.text = getString(R.string.lbl_add_to_friends)
                        postBuddyEvent()

                        SnackbarHelper.showPrimarySnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Uses the same followUser endpoint as sendFollowRequest. The only difference is the explicit
     * 1L request type argument, which sendFollowRequest leaves at its default.
     */
    private fun sendBuddyRequest() {

        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val homeApi: FollowUserApi = ApiClient().createService(FollowUserApi::class.java)
        val call: Call<SuccessResponse> = homeApi.followUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            )!!,
            userId, 1L, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(this@UserDetailActivity)
                        return
                    }
                    val requestResponse = response.body()
                    if (requestResponse!!.responseCode != null && requestResponse.responseCode == 200) {
                        // Here the event is posted before the label changes; the unfriend path
                        // does it in the opposite order. The event carries the updated isBuddy
                        // either way.
                        userInfo.isBuddy = 1
                        postBuddyEvent()
                        tvAddasBuddy.text = getString(R.string.lbl_remove_to_friend)
                        SnackbarHelper.showPrimarySnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Sends a follow request for userId. On a 200 code it sets isFollow to 1, and the label then
     * offers cancellation.
     */
    private fun sendFollowRequest() {
        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val homeApi: FollowUserApi = ApiClient().createService(FollowUserApi::class.java)
        // The request type argument is left at its default value
        val call: Call<SuccessResponse> = homeApi.followUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            )!!,
            userId, lang = getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(this@UserDetailActivity)
                        return
                    }
                    val requestResponse = response.body()
                    if (requestResponse!!.responseCode != null && requestResponse.responseCode == 200) {
                        // Updating the flag before posting means subscribers to the event see
                        // isFollow as 1.
                        userInfo.isFollow = 1
                        postBuddyEvent()
                        tvFriendRequest.text = getString(R.string.lbl_cancel_friend_request)
                        SnackbarHelper.showPrimarySnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Reverses sendFollowRequest through a separate unfollowUser endpoint. On success it resets
     * isFollow to 0 and restores the send label.
     */
    private fun unfollowUser() {
        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val followUserApi: FollowUserApi = ApiClient().createService(FollowUserApi::class.java)
        val call: Call<SuccessResponse> = followUserApi.unfollowUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            )!!,
            userId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(this@UserDetailActivity)
                        return
                    }
                    val requestResponse = response.body()

                    if (requestResponse!!.responseCode != null && requestResponse.responseCode == 200) {
                        userInfo.isFollow = 0
                        postBuddyEvent()
                        tvFriendRequest.text = getString(R.string.lbl_send_friend_request)

                        SnackbarHelper.showPrimarySnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(llUserRoot, requestResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }


    /**
     * Wraps userInfo as it stands after the caller's field update. Every successful friend, follow
     * or rating change calls this, so subscribers receive the latest flags and rating.
     */
    private fun postBuddyEvent() {
        val events: UserBuddyEvent = UserBuddyEvent(userInfo)
        EventBus.getDefault().post(events)
    }

    /**
     * Blocks userId on the server. On a 200 code it marks the user blocked in XmppManager, toasts
     * the server message, posts a BlockedUserEvent and closes the screen. Other codes show an
     * error snackbar on the content root.
     */
    private fun blockUser() {
        if (!AppUtils.checkNetworkConnected(this@UserDetailActivity, true)) {
            return
        }
        showProgressDialog(this@UserDetailActivity)
        val blockUserApi: BlockUserApi = ApiClient().createService(BlockUserApi::class.java)
        val call: Call<SuccessResponse> = blockUserApi.blockUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs, "AUTHORIZATION", ""
            ),
            userId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            // The only failure callback here that prints the stack trace; the others just dismiss
            // the dialog.
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable?) {
                dismissProgressDialog()

                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    val model = response.body()
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(this@UserDetailActivity)
                        return
                    }

                    // A missing body or a null code takes the error branch. There the body and
                    // message assertions can throw, and the try block catches that, so the user
                    // sees nothing in that case.
                    if (model?.responseCode == null
                        || model.responseCode != 200
                    ) {
                        try {
                            SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), model!!.responseMessage!!, 2000)
                        } catch (e: java.lang.Exception) {

                        }


                    } else {

                        try {
                            // The user id is passed as a string. An exception from this or from
                            // the toast is swallowed, and the toast is then skipped.
                            XmppManager.getInstance().setUserBlocked(true, "$userId")

                            Toast.makeText(
                                this@UserDetailActivity, model.responseMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {

                        }

                        // Sits outside the try, so the event is posted and the screen closes even
                        // when the XMPP update or the toast throws.
                        postBlockedEvent()
                    }
                }
            }
        })
    }

    /**
     * The event carries only the id, not userInfo. Calling finish right after posting closes this
     * profile once a block succeeds.
     */
    private fun postBlockedEvent() {
        EventBus.getDefault().post(BlockedUserEvent(userId));
        finish()
    }

}
