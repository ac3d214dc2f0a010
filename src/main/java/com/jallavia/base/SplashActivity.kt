/*
 * Shows a splash screen, then after a two-second delay asks the server for the latest app version
 * and either prompts for an update or routes the user onward. onCreate posts the delayed runnable
 * and turns any deep-link "feed" parameter into intent extras before that runnable fires. The
 * version response decides between showUpdateAlert and navigateToNextScreen, and every error path
 * falls through to navigation. Navigation reads login flags from preferences to open HomeActivity,
 * forwarding the launch extras, or SelectLanguageActivity. The "update_later" and "live_version"
 * preferences written by the Later button are read back on the next check.
 */
package com.jallavia.base

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.jallavia.R
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.home.HomeActivity
import com.jallavia.authentication.SelectLanguageActivity
import com.network.ApiClient
import com.network.api.AppSettingApi
import com.network.model.AppVersionSuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity(), RunTimePermission.PermissionCallback {
    private lateinit var runTimePermission: RunTimePermission
    /**
     * Created with the activity on the main thread, so posted runnables run on the main looper.
     */
    private val splashHandler = Handler()
    private val versionCheckRunnable = object : Runnable {
        override fun run() {
            checkAppVersion()
        }
    }

    override fun onDestroy() {
        // Drops a still-pending version check if the activity is destroyed within the two-second
        // delay, so no request or navigation starts afterwards.
        splashHandler.removeCallbacks(versionCheckRunnable)
        super.onDestroy()
    }

    private fun checkAppVersion() {
        // When offline, no request is sent; the dialog's OK button reruns this method, so the
        // check repeats until a connection exists.
        if (!AppUtils.isNetworkConnected(this)) {
            val title = getString(R.string.app_name)
            showAlertDialog(this, title, getString(R.string.default_internet_message))
            return
        }

        val apiService = ApiClient().createService(AppSettingApi::class.java)
        // The request carries the signer's nonce, timestamp and signature, then 0L and the
        // installed version formatted as "name(code)", for example "1.4(12)".
        apiService.appVersion(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            0L,
            "${with(AppUtils) { versionName }}(${with(AppUtils) { versionCode }})"
        ).enqueue(object : Callback<AppVersionSuccessResponse> {
            override fun onResponse(
                call: Call<AppVersionSuccessResponse>,
                response: Response<AppVersionSuccessResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        // Example: latestVersion "1.5(14)" splits to "14)", strips to 14, and 14 >
                        // 12 takes the update path. A value without "(" or a null body or field
                        // throws and lands in the catch below.
                        val appSettingResponseData = response.body()!!
                        // The server sends the version as "name(code)"; compare the code part
                        if (appSettingResponseData.responseData!!.latestVersion!!
                                .split("(")[1].replace(")", "").toInt() > with(AppUtils) { this@SplashActivity.versionCode }.toInt()) {
                            // An update is offered only when the server also marks the installed
                            // build as not latest; any other isLatest value, including null, goes
                            // straight on.
                            if (appSettingResponseData.responseData!!.isLatest != null && appSettingResponseData.responseData!!.isLatest == 0) {
                                // A mandatory flag of 1 always prompts, ignoring any earlier Later
                                // choice.
                                if (appSettingResponseData.responseData!!.isMandatoryFlag != null && appSettingResponseData.responseData!!.isMandatoryFlag == 1) {
                                    showUpdateAlert(
                                        appSettingResponseData.responseData!!.isMandatoryFlag!!,
                                        appSettingResponseData.responseMessage!!,
                                        appSettingResponseData.responseData!!.latestVersion!!
                                    )
                                } else if (appSettingResponseData.responseData!!.latestVersion!! == getPreferences().getString("live_version", "")) {
                                    // Skips the prompt only if the user chose Later for this exact
                                    // version string. A newer version compares unequal and prompts
                                    // again.
                                    if (getPreferences()
                                            .getBoolean("update_later", false)
                                    ) {
                                        navigateToNextScreen()
                                    } else {
                                        showUpdateAlert(
                                            appSettingResponseData.responseData!!.isMandatoryFlag!!,
                                            appSettingResponseData.responseMessage!!,
                                            appSettingResponseData.responseData!!.latestVersion!!
                                        )
                                    }
                                } else {
                                    showUpdateAlert(
                                        appSettingResponseData.responseData!!.isMandatoryFlag!!,
                                        appSettingResponseData.responseMessage!!,
                                        appSettingResponseData.responseData!!.latestVersion!!
                                    )
                                }
                            } else {
                                navigateToNextScreen()
                            }
                        } else {
                            navigateToNextScreen()
                        }
                    } else {
                        navigateToNextScreen()
                    }
                } catch (e: Exception) {
                    // Any parsing or null failure still lets the user into the app rather than
                    // leaving them on the splash.
                    e.printStackTrace()
                    navigateToNextScreen()
                }
            }

            // A failed request, such as a timeout, also proceeds without an update check.
            override fun onFailure(call: Call<AppVersionSuccessResponse>, t: Throwable) {
                try {
                    navigateToNextScreen()
                } catch (e: Exception) {

                }
            }
        })
    }

    private fun navigateToNextScreen() {
        // Home is reached by a guest, or by a user who is both logged in and verified; everyone
        // else starts at language selection.
        if (getPreferences().getBoolean("IS_GUEST", false) || (getPreferences().getBoolean(
                "IS_LOGGED", false) && getPreferences().getBoolean("IS_VERIFIED", false))
        ) {
            val goHomeActivity = Intent(this, HomeActivity::class.java)
            // This forwards the launch extras, including the iPostId and newFeed values added in
            // onCreate.
            if (intent.extras != null) {
                goHomeActivity.putExtras(intent.extras!!)
            }
            startActivity(goHomeActivity)
            finish()
        } else {
            startActivity(Intent(this, SelectLanguageActivity::class.java))
            finish()
        }
    }

    private fun showUpdateAlert(mandatoryFlag: Int, message: String, latestVersion: String) {
        val builder = AlertDialog.Builder(this, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) android.R.style.Theme_Material_Light_Dialog_Alert else -1)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(message)
        // Only a non-mandatory update gets a Later button and can be cancelled. A mandatory one is
        // not cancelable and offers only Update Now.
        if (mandatoryFlag == 0) {
            builder.setNegativeButton(
                getString(R.string.lbl_later)
            ) { dialog, _ ->
                PrefsHelper.putValue(
                    this@SplashActivity.getPreferences(),
                    "update_later",
                    true
                )
                // Storing the version ties the Later choice to this release, so the check above
                // suppresses the prompt only while the server still reports the same string.
                PrefsHelper.putValue(
                    this@SplashActivity.getPreferences(),
                    "live_version",
                    latestVersion
                )
                navigateToNextScreen()
            }
            // Dismissing by back or outside touch proceeds without saving the preferences, so the
            // prompt returns on the next launch.
            builder.setOnCancelListener { navigateToNextScreen() }
        } else {
            builder.setCancelable(false)
        }
        builder.setPositiveButton(
            getString(R.string.lbl_update_now)
        ) { dialog, which ->
            val appPackageName = packageName // getPackageName() from Context or Activity object
            // Tries the store app first and falls back to the web page when no activity handles
            // the market URI. Either way, finishAffinity closes this task.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
                finishAffinity()
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
                finishAffinity()
            }
        }
        builder.show()
    }

    override fun onPermissionGranted() {
        navigateToNextScreen()
    }

    override fun onPermissionDenied() {
        // A denied permission still lets navigation continue after calling startLocationService
        // with false.
        startLocationService(false)
        navigateToNextScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Results reach this helper through onRequestPermissionsResult below.
        runTimePermission = RunTimePermission(this, false)
        val window = window
        val decor = window.decorView
        // Immersive sticky mode hides the navigation bar while the splash is shown.
        decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        setContentView(R.layout.activity_splash)
        // The check runs 2000 ms later on the same thread, so the extra handling below finishes
        // first.
        splashHandler.postDelayed(versionCheckRunnable, 2000)
        val intent = intent
        if (intent != null) {
            val data = intent.data
            // For example, a link with ?feed=42 adds iPostId 42L and newFeed true. A non-numeric
            // value throws during toLong, is logged, and adds neither extra.
            val feedId = data?.getQueryParameter("feed")
            if (feedId != null) {
                try {
                    intent.putExtra("iPostId", feedId.toLong())
                    intent.putExtra("newFeed", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun showAlertDialog(context: Context, title: String, message: String?) {
        // With a null message, no dialog appears and no retry is scheduled from here.
        if (message == null) return
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            "Ok"
        ) { dialog, _ ->
            checkAppVersion()
            dialog.dismiss()
        }
        alertDialog.show()
    }
}
