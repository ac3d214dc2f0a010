/*
 * Shows another user's profile screen, where the viewer can rate that user or block them. The user
 * id and name come from the launching intent in loadIntentData, which runs before setupListeners
 * so the buttons act on the loaded id. Both actions send a request carrying a fresh nonce,
 * timestamp and signature plus the stored bearer token. Each shows a progress dialog and hides it
 * in either callback. A successful block marks the user blocked in the chat layer, posts a
 * BlockedUserEvent and closes the screen, and a successful rating also closes it.
 */
package com.jallavia.home

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.events.BlockedUserEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.BlockUserApi
import com.network.api.UserApi
import com.network.model.SuccessResponse
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class UserDetailOtherActivity : BaseActivity() {

    /**
     * Stays 0 until loadIntentData reads USER_ID, and 0 is also the fallback when that extra is
     * absent, so requests would then carry 0.
     */
    private var userId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_detail_other)

        loadIntentData()
        setupListeners()

    }

    private fun setupListeners() {
        findViewById<AppCompatButton>(ViewIds.btnDone).setOnClickListener {
            submitUserRating(userId)
        }
        findViewById<AppCompatTextView>(ViewIds.tvBlockBuddy).setOnClickListener {
            // The is_block extra defaults to 0, and only the value 1 counts as already blocked,
            // which shows an alert instead of sending a request.
            if (intent.getIntExtra("is_block", 0) == 1) {
                val title = getString(R.string.app_name)
                AppUtils.showSimpleAlert(this, title, getString(R.string.lbl_you_already_block_this_user))
            } else {
                sendBlockRequest()
            }

        }
    }

    private fun sendBlockRequest() {
        // Returns before the progress dialog is shown, so an offline tap leaves no dialog to
        // dismiss.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val apiInterface = ApiClient().createService(BlockUserApi::class.java)
        val call = apiInterface.blockUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            userId, getLanguage()
        )
        call.enqueue(object : retrofit2.Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                dismissProgressDialog()
                t?.printStackTrace()
            }

            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                // A non-2xx HTTP status does nothing beyond hiding the dialog.
                if (response!!.isSuccessful) {

                    val rawResponse = response.body()
                    // check authentication failure
                    if (response.headers().get("X-Authenticated")
                            .equals("false", false)) {
                        // Only the exact header value false, compared case-sensitively, logs the
                        // user out, and this check comes before the body is examined. A missing
                        // header gives null, which does not equal false.
                        AppUtils.logout(this@UserDetailOtherActivity)
                        return
                    }
                    // A null body also lands here because null differs from 200. The non-null
                    // assertions inside then throw, the empty catch swallows the error, and no
                    // message appears.
                    if (rawResponse?.responseCode != 200) {
                        try {
                            SnackbarHelper.showErrorSnackbar(
                                findViewById<View>(android.R.id.content),
                                rawResponse!!.responseMessage!!,
                                2000)
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            // The id goes to the chat layer as a string, so 42 becomes "42".
                            XmppManager.getInstance().setUserBlocked(true, "" + userId)
                            Toast.makeText(
                                this@UserDetailOtherActivity, rawResponse.responseMessage,
                                Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }
                        // Sits outside the try, so the event is posted and the screen closed even
                        // if the chat update or the toast threw.
                        postBlockedEvent()
                    }
                }
            }
        })
    }

    private fun loadIntentData() {
        // get data from intent
        setToolbarTitle(intent.getStringExtra("USER_NAME").toString(), true, true)
        // get data from intent
        userId = intent.getLongExtra("USER_ID", 0)

        // back
        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener {
            finish()
            onBackPressed()
        }
    }


    private fun postBlockedEvent() {
        // Subscribers to BlockedUserEvent receive the blocked id before this screen finishes.
        EventBus.getDefault().post(BlockedUserEvent(userId))
        finish()
    }

    /**
     * The parameter shadows the field, and setupListeners passes the field value.
     */
    private fun submitUserRating(userId: Long) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }

        showProgressDialog(this)
        val apiInterface = ApiClient().createService(UserApi::class.java)
        // The rating bar's star value is read when the request is built, so the rating sent is
        // whatever is shown when Done is tapped.
        val call = apiInterface.addUserRating(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            userId,
            findViewById<AppCompatRatingBar>(ViewIds.ratingBarUser).rating,
            getLanguage())

        call.enqueue(object : retrofit2.Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    // A null body throws here, and a response code other than 200 leaves the
                    // screen open with no message.
                    val rawResponse = response.body()!!
                    if (rawResponse.responseCode == 200) {
                        onRatingSubmitted()
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Called just before finish after a successful rating, and its body is empty.
     */
    private fun onRatingSubmitted() {

    }
}
