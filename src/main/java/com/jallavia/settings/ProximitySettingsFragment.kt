/*
 * Shows the settings screen, hides or shows rows based on social, login and guest flags, and wires
 * each row to the screen it opens. The proximity seek bar starts from the stored "i_proximity"
 * value and updates its label while dragged. On release it hands the value to sendProximity. That
 * method posts it with signed request headers and a bearer token, and writes it back to
 * preferences only when the server replies with code 200. Two rows are launched for a result with
 * request codes 953 and 204, which onActivityResult matches later.
 */
package com.jallavia.settings

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.jallavia.R
import com.jallavia.authentication.AccountVerificationActivity
import com.jallavia.authentication.ChangePasswordActivity
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.business.BusinessUserActivity
import com.jallavia.home.HomeActivity
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.tutorial.TutorialScreen
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.booleanOrDefault
import com.network.ApiClient
import com.network.api.AppSettingApi
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProximitySettingsFragment : BaseFragment() {

    /**
     * Posts the chosen proximity and, on success, stores it so the next onViewCreated restores the
     * seek bar to it. It returns with no request when the network check fails. The progress dialog
     * is shown before enqueueing and dismissed in both callbacks, so every finished call clears
     * it. A failed call leaves the stored value unchanged, so the slider and the saved value can
     * differ until the view is rebuilt.
     */
    private fun sendProximity(proximity: Int) {
        if (!AppUtils.checkNetworkConnected(activity as Context, true)) return
        showProgressDialog(activity!!)
        // A new service instance is built for each call. The nonce, timestamp and signature come
        // from the shared RequestSigner, and the token comes from the "AUTHORIZATION" preference,
        // which is an empty string if it is unset.
        val appSettingsAPI = ApiClient().createService(AppSettingApi::class.java)
        appSettingsAPI.setProximity(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + preferences.getString("AUTHORIZATION", "")!!,
            proximity
        ).enqueue(object : Callback<SuccessResponse?> {
            override fun onResponse(
                call: Call<SuccessResponse?>?,
                response: Response<SuccessResponse?>?
            ) {
                // Dismissed before any branch, so the dialog clears even on an error status or an
                // exception below.
                dismissProgressDialog()
                try {
                    if (response!!.isSuccessful) {
                        // The header may be absent, and calling equals on that null gives false.
                        // So only an exact, case-sensitive "false" logs the user out and skips the
                        // save.
                        val authenticated = response.headers()["X-Authenticated"]
                        if (authenticated.equals("false", ignoreCase = false)) {
                            AppUtils.logout(activity!!)
                            return
                        }
                        val successResponse: SuccessResponse? = response.body()
                        // A successful HTTP status is not enough: the body's responseCode must
                        // also be 200. A null body fails this check, so nothing is stored.
                        if (successResponse?.responseCode == 200) {
                            try {
                                PrefsHelper.putValue(
                                    preferences,
                                    "i_proximity",
                                    proximity
                                )

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            // Network failures only clear the progress dialog; no message is shown and the stored
            // proximity is kept.
            override fun onFailure(call: Call<SuccessResponse?>?, t: Throwable?) {
                dismissProgressDialog()
            }
        })
    }

    /**
     * Builds the help dialog from its own layout, full width and centred on a transparent window
     * background. Because it is not cancelable, back presses and outside taps do not close it, and
     * the OK button is the only way out. Any error while building or showing it is printed and
     * swallowed.
     */
    private fun showProximityHelp() {
        try {
            val contentView = View.inflate(activity!!, R.layout.dialog_proximity_help, null)

            val dialog = Dialog(activity!!)
            dialog.setContentView(contentView)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The attributes are read, changed and assigned back so that the window applies the
            // new gravity.
            val window = dialog.window!!.attributes
            window.gravity = Gravity.CENTER
            dialog.window!!.attributes = window

            dialog.findViewById<AppCompatButton>(R.id.btnOkProximityDialog)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })

            dialog.show()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    /**
     * Only results with RESULT_OK act. Code 953 comes from the licence row's
     * AccountVerificationActivity and hides that row. Code 204 comes from the interface language
     * row and opens HomeActivity. Other codes and cancelled results do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 953 && resultCode == Activity.RESULT_OK) {
            // The licence flag is read, but the row stays hidden either way
            preferences.getBoolean("is_licence_addded", false)
            requireView().findViewById<AppCompatTextView>(R.id.textAddLicence).visibility = View.GONE
        } else {
            if (requestCode == 204 && resultCode == Activity.RESULT_OK) {
                startActivity(Intent(activity, HomeActivity::class.java))
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the settings layout; every requireView lookup in onViewCreated depends on this
        // view.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The licence flag is read, but the row stays hidden either way
        preferences.getBoolean("is_licence_addded", false)
        requireView().findViewById<AppCompatTextView>(R.id.textAddLicence).visibility = View.GONE

        // Social accounts get no password row. The cast requires the host to be a BaseActivity,
        // and this check reads that activity's prefs rather than this fragment's preferences.
        if ((activity as BaseActivity).prefs.getBoolean(
                "IS_SOCIAL",
                false
            )
        ) {
            requireView().findViewById<AppCompatTextView>(R.id.textManagePassword).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textManagePassword).visibility = View.VISIBLE
        }

        // A guest who is not logged in also loses the password row, overriding the VISIBLE set
        // just above for non-social accounts.
        if (!preferences.getBoolean("IS_LOGGED", false)
                .booleanOrDefault(false)
        ) {
            if (preferences.getBoolean("IS_GUEST", false)
                    .booleanOrDefault(false)
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.textManagePassword).visibility = View.GONE
            }
        }

        // isGuest
        if (isGuest) {
            // Guests lose the blocked-users row and all four proximity controls, while every other
            // user gets them as VISIBLE, so this block alone decides their visibility.
            requireView().findViewById<AppCompatTextView>(R.id.textManageBlockedUser).visibility =
                View.GONE
            requireView().findViewById<AppCompatSeekBar>(R.id.seekProximity).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.txtLblPromixty).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.imgHelpProximity).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.txtProximity).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textManageBlockedUser).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatSeekBar>(R.id.seekProximity).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txtLblPromixty).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.imgHelpProximity).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txtProximity).visibility =
                View.VISIBLE
        }
        // The first label wraps the stored value in brackets against a fixed 20000. For example, a
        // stored 500 reads "(500/20000)" followed by the km string, and nothing stored gives
        // "(0/20000)".
        requireView().findViewById<AppCompatTextView>(R.id.txtProximity).text =
            "(" + preferences.getInt("i_proximity", 0) + "/" + "20000" + ")" + getString(
                R.string.lbl_kms
            )
        // The listener is attached only after this assignment, so setting progress here does not
        // reach it. The bracketed label therefore stays until the bar moves.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekProximity).progress =
            preferences.getInt("i_proximity", 0)
        requireView().findViewById<AppCompatSeekBar>(R.id.seekProximity).setOnSeekBarChangeListener(
            object :
                SeekBar.OnSeekBarChangeListener {
                // Keeps the latest progress so onStopTrackingTouch can send the value at release
                // rather than each step. It starts at 0.
                private var mCurrentProgress: Int = 0

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Runs for programmatic as well as user changes, since fromUser is not
                    // checked. Only the label changes here and no request is sent.
                    mCurrentProgress = progress
                    requireView().findViewById<AppCompatTextView>(R.id.txtProximity).text =
                        mCurrentProgress.toString() + "/" + seekBar.max + " " + getString(
                            R.string.lbl_kms
                        )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    requireView().findViewById<AppCompatTextView>(R.id.txtProximity).text =
                        mCurrentProgress.toString() + "/" + seekBar.max + " " + getString(
                            R.string.lbl_kms
                        )
                    // One request per drag: the value is sent once, when the finger lifts.
                    sendProximity(mCurrentProgress)
                }
            }
        )

        // showProximityHelp already catches its own errors, so this catch is a second guard around
        // the same call.
        requireView().findViewById<AppCompatImageView>(R.id.imgHelpProximity).setOnClickListener(
            View.OnClickListener { view: View? ->
                try {
                    showProximityHelp()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        )

        // The content screen is chosen by the "C_ID" value ("terms" here, "privacy-policy" below),
        // with "C_TITLE" as its heading.
        requireView().findViewById<AppCompatTextView>(R.id.textTerms).setOnClickListener { view: View? ->
            startActivity(
                Intent(activity, ContentPageActivity::class.java)
                    .putExtra("C_TITLE", getString(R.string.termscond))
                    .putExtra("C_ID", "terms")
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.textPrivacy).setOnClickListener { view: View? ->
            startActivity(
                Intent(activity, ContentPageActivity::class.java)
                    .putExtra("C_TITLE", getString(R.string.privacy_policy))
                    .putExtra("C_ID", "privacy-policy")
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.textManagePassword).setOnClickListener { view: View? ->
            startActivity(
                Intent(
                    activity,
                    ChangePasswordActivity::class.java
                )
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.textBusinessUser)
            .setOnClickListener { view: View? ->
                startActivity(
                    Intent(
                        activity,
                        BusinessUserActivity::class.java
                    )
                )
            }

        // Launched for a result with code 204, which onActivityResult turns into a start of
        // HomeActivity on RESULT_OK.
        requireView().findViewById<AppCompatTextView>(R.id.textInterfaceLang)
            .setOnClickListener { view: View? ->
                startActivityForResult(
                    Intent(
                        activity,
                        InterfaceLanguageActivity::class.java
                    )
                    , 204
                )
            }

        // The same "from_settings" extra is also passed to the licence screen below; what it
        // changes is up to each receiving activity.
        requireView().findViewById<AppCompatTextView>(R.id.textTutorial).setOnClickListener { view: View? ->
            startActivity(
                Intent(activity, TutorialScreen::class.java).putExtra("from_settings", true)
            )
        }

        // Request code 953 ties this launch to the branch in onActivityResult that hides this row
        // on RESULT_OK.
        requireView().findViewById<AppCompatTextView>(R.id.textAddLicence).setOnClickListener { view: View? ->
            startActivityForResult(
                Intent(activity, AccountVerificationActivity::class.java)
                    .putExtra("from_settings", true),
                953
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.textManageBlockedUser).setOnClickListener {
            startActivity(Intent(activity, BlockedUserActivity::class.java))
        }

        requireView().findViewById<AppCompatTextView>(R.id.textHelpFaq).setOnClickListener {
            startActivity(Intent(activity, HelpFaqActivity::class.java))
        }

        // Contact is blocked only for a guest who is not logged in. That case shows the
        // registration dialog and returns early, and everyone else goes straight to
        // ContactUsActivity.
        requireView().findViewById<AppCompatTextView>(R.id.textContactUs).setOnClickListener {
            if (!preferences.getBoolean("IS_LOGGED", false)
                    .booleanOrDefault(false)
            ) {
                if (preferences.getBoolean("IS_GUEST", false)
                        .booleanOrDefault(false)
                ) {
                    val registrationRequiredDialog = RegistrationRequiredDialog(activity!!)
                    registrationRequiredDialog.show()
                    return@setOnClickListener
                }
            }
            startActivity(Intent(activity, ContactUsActivity::class.java))
        }
    }

    /**
     * Only delegates to the superclass; no listeners or dialogs are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
