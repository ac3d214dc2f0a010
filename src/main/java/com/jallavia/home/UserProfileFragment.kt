/*
 * Runs the profile screen for the user whose id is stored under the "USER_ID" preference. It loads
 * that profile with a signed, bearer-authorised request and fills the header, counters,
 * vehicle-type spinner, service images and a four-page pager. The order of work is onViewCreated,
 * then setupViews, then the loadUserProfile callback, which calls bindUserProfile and
 * setupViewPager. Every edit goes through saveProfile: the service radios, the proximity switch,
 * the spinner and the front-line dialog. saveProfile reads the current widget state and the cached
 * masterProfile, so both must be in place before any save. The fragment casts its activity to
 * HomeActivity, so it must be hosted there.
 */
package com.jallavia.home

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.ViewPager

import app.ids.ViewIds

import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.business.UserProfileImageActivity
import com.jallavia.settings.MyProfileActivity
import com.jallavia.userprofile.AboutUsFragment
import com.jallavia.userprofile.FriendListActivity
import com.jallavia.userprofile.GarageFragment
import com.jallavia.userprofile.UserFeedFragment
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.ServicesResponseField
import com.network.model.UserMasterResponse
import com.network.model.UserMasterResponseFields
import com.network.model.UserResponse
import com.network.model.UserResponseFields
import com.network.model.VehicleTypeResponseFields

import org.apache.commons.lang3.StringEscapeUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserProfileFragment : BaseFragment() {
    /**
     * Keys the profile request and the pages of the About, feed and garage tabs. It is also passed
     * to the subscription and friend-list screens.
     */
    private var profileUserId = 0L
    private var groupId = 0L
    /**
     * Copied from the loaded profile only when the business detail id is non-null, so a profile
     * without one leaves the earlier value, which starts at 0.
     */
    private var businessId: Long = 0
    /**
     * Raw JSON from the "USER_PREF" preference, parsed into masterProfile at the end of
     * setupViews.
     */
    private var userMasterJson: String? = null
    /**
     * Holds the last profile loaded from the server. Radio, switch and front-line saves send its
     * iVehicleTypeId, which is the vehicle type as it stood at load time.
     */
    private var userProfile = UserResponseFields()
    /**
     * Kept in the same order as the spinner adapter's labels, so a spinner position indexes
     * straight into this list.
     */
    private var vehicleTypes = ArrayList<VehicleTypeResponseFields>()
    /**
     * Services from the loaded profile. showVehicleTypeDialog builds one row per entry.
     */
    private var vehicleTypeServices = ArrayList<ServicesResponseField>()
    private var serviceImages = ArrayList<ServicesResponseField>()
    /**
     * Every saveProfile call resends the name, city, country, gender and date of birth from this
     * cached profile. The About page also receives its city and country.
     */
    private var masterProfile = UserMasterResponseFields()
    /**
     * Stored as strings so they can go into the subscription Intent extras and the labels as they
     * are, e.g. 12 becomes "<label> (12)".
     */
    private var totalSubscribers = "0"
    private var totalSubscriptions = "0"
    /**
     * Request codes checked in onActivityResult: 1001 returns from MyProfileActivity and 1002 from
     * SubscriptionActivity.
     */
    private val requestEditProfile = 1001
    private val requestSubscription = 1002

    // The first selection callback comes from the initial setup, not from the user
    protected var ignoreSpinnerSelection = true

    /**
     * Replaces the rows in llServiceTypeImage with one row per service.
     * Each row gets a new CircularProgressDrawable.
     */
    private fun addServiceImages(list: ArrayList<ServicesResponseField>) {
        // Clearing first stops a reload from stacking a second set of rows under the first.
        requireView().findViewById<LinearLayout>(ViewIds.llServiceTypeImage).removeAllViews()
        for (s in list) {
            val inflater =
                context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.list_item_services, null)
            // Each row gets its own spinning drawable as a placeholder while its image loads. The
            // placeholder drawable resource takes its place if the load fails.
            val circularProgressDrawable = CircularProgressDrawable(activity as HomeActivity)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.setCenterRadius(30f)
            circularProgressDrawable.start()
            ImageLoader.with(activity!!)
                .load(s.vImage)
                .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                .into(view.findViewById<AppCompatImageView>(ViewIds.imgServiceImage))
            val img: LinearLayout = requireView().findViewById(ViewIds.llServiceTypeImage)
            img.addView(view)
        }
    }

    /**
     * Fetches the profile for userId and fills the screen from the response. The progress dialog
     * opened here is closed in both callbacks.
     */
    private fun loadUserProfile(userId: Long) {
        AppUtils.checkNetworkConnected(activity!!, true)
        showProgressDialog(activity!!)
        val apiService = ApiClient().createService(
            UserApi::class.java
        )
        // The request carries a nonce, timestamp and signature from RequestSigner, then "Bearer "
        // plus the token stored under "AUTHORIZATION", then the user id and language.
        val call: Call<UserResponse> =
            apiService.viewUserProfile(
                RequestSigner.getNonce(),
                RequestSigner.getTimestamp(),
                RequestSigner.getSignature(),
                "Bearer " + PrefsHelper.get(
                    preferences,
                    "AUTHORIZATION",
                    ""
                )!!,
                userId,
                language
            )

        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(
                call: Call<UserResponse>?,
                response: Response<UserResponse>?
            ) {
                // Closed before any branch, so the dialog goes away even when parsing below
                // throws.
                dismissProgressDialog()
                try {
                    if (response!!.isSuccessful) {
                        // A header value of exactly "false" (case-sensitive) logs the user out and
                        // skips the body. A missing header compares unequal, so processing
                        // continues.
                        if (response.headers()["X-Authenticated"].equals("false", false)) {
                            AppUtils.logout(activity!!)
                            return
                        }

                        val userProfResponse: UserResponse? = response.body()
                        // A null body or any code other than 200 leaves the screen unchanged and
                        // shows no message.
                        if (userProfResponse?.responseCode == 200) {
                            try {
                                // A missing payload throws here, and the surrounding catch then
                                // skips all the binding below.
                                userProfile = userProfResponse.responseData!!
                                requireView().findViewById<AppCompatTextView>(ViewIds.textAds).text =
                                    getString(R.string.lbl_about_user)
                                requireView().findViewById<AppCompatTextView>(ViewIds.textPosts).text =
                                    getString(
                                        R.string.posts,
                                        userProfile.itotalFeedCount
                                    )
                                requireView().findViewById<AppCompatTextView>(ViewIds.textMyGroups).text =
                                    getString(R.string.lbl_groups_, userProfile.totalGroups)

                                if (userProfile.iBusinessDetailId != null) {
                                    businessId = userProfile.iBusinessDetailId!!
                                }

                                totalSubscribers = userProfile.totalSubscribers.toString()
                                totalSubscriptions = userProfile.totalSubscriptions.toString()

                                // Built as the resource label plus the count in parentheses; a
                                // count of 12 gives "<label> (12)".
                                requireView().findViewById<AppCompatTextView>(ViewIds.txtSubscribers).text =
                                    getString(
                                        R.string.lbl_subscribers
                                    ) + " (" + totalSubscribers + ")"

                                requireView().findViewById<AppCompatTextView>(ViewIds.txtSubscriptions).text =
                                    getString(
                                        R.string.lbl_subscriptions
                                    ) + " (" + totalSubscriptions + ")"

                                requireView().findViewById<AppCompatTextView>(ViewIds.userRatingBar).text =
                                    "* " + userProfile.rating
                                vehicleTypes =
                                    userProfile.vehicleTypes as ArrayList<VehicleTypeResponseFields>

                                try {
                                    val vehicleTypesList: ArrayList<String> = ArrayList()

                                    for (s in vehicleTypes) {
                                        // A vehicle name that is null throws. The inner catch then
                                        // leaves the spinner without a new adapter, but the rest
                                        // of the binding still runs.
                                        vehicleTypesList.add(s.vVehicleName!!)
                                    }

                                    val vehicleTypeSpinner =
                                        ArrayAdapter(
                                            activity!!,
                                            R.layout.item_spinner,
                                            vehicleTypesList
                                        )
                                    vehicleTypeSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    // Set again just before the adapter changes. The next
                                    // selection callback then only clears the flag and does not
                                    // send a save back to the server.
                                    ignoreSpinnerSelection = true
                                    requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerVehType).adapter =
                                        vehicleTypeSpinner
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                                vehicleTypeServices =
                                    userProfile.servicesResult as ArrayList<ServicesResponseField>

                                try {
                                    val vehicleServiceId: ArrayList<Long> = ArrayList()
                                    val vehicleServiceImages: ArrayList<String> = ArrayList()
                                    serviceImages =
                                        userProfile.servicesResult as ArrayList<ServicesResponseField>

                                    for (s in vehicleTypeServices) {
                                        vehicleServiceId.add(s.iServiceId!!)
                                    }

                                    for (s in serviceImages) {
                                        vehicleServiceImages.add(s.vImage!!)
                                    }

                                    // Failures while building the service rows are caught on their
                                    // own, so the spinner selection and the profile binding below
                                    // still run.
                                    addServiceImages(serviceImages)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                                // Finds the spinner index of the profile's vehicle type, falling
                                // back to 0. Example: type ids [4, 7, 9] with a profile type of 7
                                // give vType 1; a null or unmatched profile type gives 0.
                                var vType = 0
                                for (i in 0 until vehicleTypes.size) {
                                    if (vehicleTypes[i].iVehicleTypeId!!.toInt() == userProfile.iVehicleTypeId) {
                                        vType = i
                                        break
                                    }
                                }

                                // Shows the stored type. Because the flag was set above, the
                                // callback this causes does not trigger a save.
                                requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerVehType).setSelection(
                                    vType
                                )
                                // Runs last, once the counters and lists are set. The pager reads
                                // profileUserId and masterProfile when it creates its pages.
                                bindUserProfile(userProfile)
                                setupViewPager()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // A network failure only closes the progress dialog; the screen keeps whatever it
            // showed before.
            override fun onFailure(call: Call<UserResponse>?, t: Throwable?) {
                dismissProgressDialog()
            }
        })
    }

    /**
     * Called once per view creation. It clears the lists, reads the user id, starts the profile
     * load, wires every click and selection listener, and finally parses the cached master
     * profile.
     */
    private fun setupViews() {
        vehicleTypes.clear()
        vehicleTypeServices.clear()
        profileUserId = PrefsHelper.get(preferences, "USER_ID", 0L)!!
        arguments!!.getBundle("USER_PROFILE")

        try {
            // The load is asynchronous. Retrofit delivers Android callbacks on the main thread, so
            // the response handler cannot run before this method has parsed masterProfile below.
            loadUserProfile(profileUserId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Each tab header moves the pager to its page and highlights itself: textAds is 0,
        // textMyGroups 1, textPosts 2 and textGarage 3.
        requireView().findViewById<AppCompatTextView>(ViewIds.textAds).setOnClickListener {
            requireView().findViewById<ViewPager>(ViewIds.vpUserProfile)
                .setCurrentItem(0)
            updateTabColors(0)
        }

        // Both counters open the same screen with both totals and the user id. A RESULT_OK from it
        // makes onActivityResult reload the profile, so the counts refresh.
        requireView().findViewById<AppCompatTextView>(ViewIds.txtSubscribers)
            .setOnClickListener {
                try {
                    val intent =
                        Intent(activity, SubscriptionActivity::class.java)
                    intent.putExtra("total_subscribers", totalSubscribers)
                    intent.putExtra("total_subscriptions", totalSubscriptions)
                    intent.putExtra("is_profile", true)
                    intent.putExtra("USER_ID", profileUserId)
                    startActivityForResult(intent, requestSubscription)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatTextView>(ViewIds.txtSubscriptions)
            .setOnClickListener {
                try {
                    val intent =
                        Intent(activity, SubscriptionActivity::class.java)
                    intent.putExtra("total_subscribers", totalSubscribers)
                    intent.putExtra("total_subscriptions", totalSubscriptions)
                    intent.putExtra("is_profile", true)
                    intent.putExtra("USER_ID", profileUserId)
                    startActivityForResult(intent, requestSubscription)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatTextView>(ViewIds.textPosts).setOnClickListener {
            requireView().findViewById<ViewPager>(ViewIds.vpUserProfile)
                .setCurrentItem(2)
            updateTabColors(2)
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.textMyGroups).setOnClickListener {
            requireView().findViewById<ViewPager>(ViewIds.vpUserProfile)
                .setCurrentItem(1)
            updateTabColors(1)
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.textGarage).setOnClickListener {
            requireView().findViewById<ViewPager>(ViewIds.vpUserProfile)
                .setCurrentItem(3)
            updateTabColors(3)
        }

        requireView().findViewById<AppCompatImageView>(ViewIds.imgEditProfile)
            .setOnClickListener {
                val intent = Intent(context, MyProfileActivity::class.java)
                // The edited user comes back as the "RESPONSE" parcelable, which onActivityResult
                // binds.
                startActivityForResult(intent, requestEditProfile)
            }

        requireView().findViewById<LinearLayout>(ViewIds.layoutLocation).setOnClickListener {
            // Opens FriendListActivity for this profile's user with "friendlist" set to false.
            val friendListActivity = Intent(activity, FriendListActivity::class.java)
            friendListActivity.putExtra("friendlist", false)
            friendListActivity.putExtra("iUserId", profileUserId)
            startActivity(friendListActivity)
        }

        // Each service radio saves right away. saveProfile works out which radio is checked, so
        // the click only passes the vehicle type of the last loaded profile. A null iVehicleTypeId
        // throws, and the catch drops the save.
        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioNone)
            .setOnClickListener {
                try {
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioLookingRide)
            .setOnClickListener {
                try {
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioPackageDelivery)
            .setOnClickListener {
                try {
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioRentACar)
            .setOnClickListener {
                try {
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioTaxi)
            .setOnClickListener {
                try {
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        // saveProfile reads the switch's isChecked and sends it as 1 or 0, so the click needs no
        // argument of its own.
        requireView().findViewById<SwitchCompat>(ViewIds.swProximity).setOnClickListener {
            try {
                saveProfile(userProfile.iVehicleTypeId!!.toLong())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The pencil icon, the front-line text, its counter and their container all open the same
        // editing dialog.
        requireView().findViewById<AppCompatImageView>(ViewIds.imgEditFrontLine)
            .setOnClickListener {
                try {
                    showEditFrontlineDialog()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        requireView().findViewById<AppCompatTextView>(ViewIds.textLines).setOnClickListener {
            try {
                showEditFrontlineDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.textCount).setOnClickListener {
            try {
                showEditFrontlineDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<LinearLayout>(ViewIds.llLines).setOnClickListener {
            try {
                showEditFrontlineDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<AppCompatImageView>(ViewIds.imgInfo).setOnClickListener {
            try {
                // Opens a dialog listing the loaded services with their names and images.
                showVehicleTypeDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerVehType)
            .setSelection(Integer.MIN_VALUE, true)
        // A user pick saves the chosen vehicle type. Programmatic changes are filtered out by
        // ignoreSpinnerSelection.
        requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerVehType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The selected item view can be null here, so the padding reset is null-safe.
                    view?.setPadding(0, 0, 0, 0)

                    // Consumes exactly one callback per reset of the flag, then lets later
                    // selections through.
                    if (ignoreSpinnerSelection) {
                        ignoreSpinnerSelection = false
                    } else {
                        // With no types loaded there is nothing to index, so no save is sent.
                        if (vehicleTypes.size > 0) {
                            saveProfile(vehicleTypes[position].iVehicleTypeId!!)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        userMasterJson =
            PrefsHelper.get(
                preferences,
                "USER_PREF",
                ""
            )

        // Parsed after the listeners are wired. saveProfile and the pager pages both read the
        // result.
        masterProfile = Gson().fromJson(userMasterJson, UserMasterResponseFields::class.java)
    }

    /**
     * A fresh adapter rebuilds the pages, so they pick up the current profileUserId and
     * masterProfile. This runs after every load, save and profile edit, and each time tab 0 is
     * highlighted.
     */
    private fun setupViewPager() {
        requireView().findViewById<ViewPager>(ViewIds.vpUserProfile)
            .adapter = ProfilePagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(ViewIds.vpUserProfile).offscreenPageLimit = 0
        updateTabColors(0)
    }

    private fun showEditFrontlineDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so back presses and outside touches leave it open. Only the cancel
        // button, through CancelDialogListener, or a valid submit closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_edit_frontline)
        val lWindowParams: WindowManager.LayoutParams = dialog.window!!.attributes
        dialog.window?.attributes = lWindowParams
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Pre-filled with the text currently shown, so the user edits rather than retypes.
        dialog.findViewById<AppCompatEditText>(ViewIds.editFrontlines).setText(
            requireView().findViewById<AppCompatTextView>(ViewIds.textLines).text.toString()
        )
        val cancelDialogListener = CancelDialogListener(dialog)
        dialog.findViewById<AppCompatTextView>(ViewIds.btnCancelDialog).setOnClickListener(
            cancelDialogListener
        )

        dialog.findViewById<AppCompatTextView>(ViewIds.btnSubmitDialog).setOnClickListener {
            try {
                val line = dialog.findViewById<AppCompatEditText>(ViewIds.editFrontlines).text.toString()

                // Text that is empty or only whitespace shows an alert, and the dialog stays open.
                if (line.trim().isEmpty()) {
                    AppUtils.showSimpleAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.hint_edit_front_lines)
                    )
                } else {
                    dialog.dismiss()

                    // Must be set before saveProfile runs, because saveProfile reads the front
                    // line from this text view, not from the dialog.
                    requireView().findViewById<AppCompatTextView>(ViewIds.textLines).text =
                        dialog.findViewById<AppCompatEditText>(ViewIds.editFrontlines).text.toString()
                    // The counter uses the trimmed length: "  hi there " counts 8 and shows
                    // "(8/40)". The text view above keeps the untrimmed text.
                    requireView().findViewById<AppCompatTextView>(ViewIds.textCount).text =
                        "(" + dialog.findViewById<AppCompatEditText>(
                            ViewIds.editFrontlines
                        ).text.toString().trim().length + "/" + "40" + ")"
                    saveProfile(userProfile.iVehicleTypeId!!.toLong())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        dialog.show()
    }

    private fun showVehicleTypeDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Unlike the front-line dialog, this one closes on back press or an outside touch.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_vehicle_type)
        val lWindowParams: WindowManager.LayoutParams = dialog.window!!.attributes
        dialog.window?.attributes = lWindowParams
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A new dialog is built on every call, so rows never pile up across openings.
        vehicleTypeServices.forEach {
            val inflater = context!!.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            val layout = inflater.inflate(R.layout.dialog_vehicle_type_dynamic, null)
            layout.findViewById<AppCompatTextView>(ViewIds.textVehicleType).text = it.vService
            val circularProgressDrawable =
                CircularProgressDrawable(activity as HomeActivity)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.setCenterRadius(30f)
            circularProgressDrawable.start()
            val ivProfile: ImageView =
                layout.findViewById(ViewIds.imgVehicleType)
            ImageLoader.with(ivProfile.context).load(it.vImage)
                .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                .into(layout.findViewById<AppCompatImageView>(ViewIds.imgVehicleType))
            dialog.findViewById<LinearLayout>(ViewIds.llVehicleType).addView(layout)
        }

        dialog.show()
    }

    /**
     * Sends the current screen state as a profile update. The service code comes from whichever
     * radio is checked: none 1, looking for a ride 2, taxi 3, rent a car 4, package delivery 5,
     * and 0 if none is checked. Example: with radioTaxi checked, 3 is sent. vehicleId must be
     * non-null.
     */
    private fun saveProfile(vehicleId: Long?) {
        val newServices: Int? = when {
            requireView().findViewById<RadioButton>(ViewIds.radioNone).isChecked -> {
                1
            }

            requireView().findViewById<RadioButton>(ViewIds.radioLookingRide).isChecked -> {
                2
            }

            requireView().findViewById<RadioButton>(ViewIds.radioTaxi).isChecked -> {
                3
            }

            requireView().findViewById<RadioButton>(ViewIds.radioRentACar).isChecked -> {
                4
            }

            requireView().findViewById<RadioButton>(ViewIds.radioPackageDelivery).isChecked -> {
                5
            }

            else -> {
                0
            }
        }

        // With no connection it returns before any progress dialog is shown, so nothing is left to
        // dismiss.
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }

        showProgressDialog(activity!!)
        val apiService = ApiClient().createService(
            UserApi::class.java
        )
        // An empty front line is sent as null rather than as an empty string.
        var frontLine: String? = requireView().findViewById<AppCompatTextView>(ViewIds.textLines).text.toString()
        if (frontLine.isNullOrEmpty()) {
            frontLine = null
        }
        // Positional arguments: the cached master-profile fields, the proximity switch as 1 or 0,
        // the vehicle id as an Int, the language, the service code and the front line. Nulls fill
        // the rest.
        val call: Call<UserMasterResponse> = apiService.userIUserIdPut(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(
                preferences,
                "AUTHORIZATION",
                ""
            ),
            PrefsHelper.get(preferences, "USER_ID", 0L)!!,
            if (requireView().findViewById<SwitchCompat>(ViewIds.swProximity).isChecked) {
                1L
            } else {
                0L
            },
            masterProfile.vName.toString(), masterProfile.vCity.toString(), masterProfile.vCountry.toString(), null,
            null, null,
            masterProfile.tiGender!!,
            masterProfile.dDOB.toString(),
            null, vehicleId!!.toInt(),
            null, language, newServices, frontLine,
            null, null
        )


        call.enqueue(object : Callback<UserMasterResponse> {
            override fun onResponse(
                call: Call<UserMasterResponse>,
                response: Response<UserMasterResponse>
            ) {
                dismissProgressDialog()
                // An unsuccessful HTTP status only closes the dialog; nothing is shown to the
                // user.
                if (response.isSuccessful) {
                    val user: UserMasterResponse = response.body()!!
                    if (user.responseCode == 200) {
                        val userData = user.responseData
                        Gson().toJson(userData)
                        try {
                            (activity as HomeActivity).setFrontLine(requireView().findViewById<AppCompatTextView>(ViewIds.textLines).text.toString())

                            PrefsHelper.putValue(
                                preferences,
                                "FRONT_LINE",
                                user.responseData!!.vFrontLine
                            )

                            (activity as HomeActivity).setVehicleType((user.responseData!!.vehicleType))

                            PrefsHelper.putValue(
                                preferences,
                                "VEHICLE_TYPE",
                                user.responseData!!.vehicleType
                            )

                            // Rebuilds the pages so they reload with the saved state.
                            setupViewPager()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }

                    } else {
                        // The view may be gone by the time the response arrives, and requireView
                        // would throw then, so the message is skipped.
                        if (view == null) return
                        SnackbarHelper.showPrimarySnackbar(
                            requireView().findViewById<CoordinatorLayout>(ViewIds.llUserProfRoot),
                            user.responseMessage!!,
                            2000
                        )
                    }
                }
            }

            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
                // Same guard as the response path: the failure message is shown only while the
                // view still exists.
                if (view == null) return
                SnackbarHelper.showErrorSnackbar(
                    requireView().findViewById<CoordinatorLayout>(ViewIds.llUserProfRoot),
                    getString(R.string.something_went_wrong),
                    2000
                )
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Edit results need RESULT_OK and data. A cancelled edit leaves the screen unchanged.
        if (requestCode == requestEditProfile && resultCode == RESULT_OK && data != null) {
            val user: UserMasterResponseFields?
            user = data.getParcelableExtra("RESPONSE")
            // Only the fields below are copied into a fresh UserResponseFields; the others keep
            // their defaults. userProfile itself is not replaced.
            val userResponse = UserResponseFields()
            userResponse.vProfilePic = user!!.vProfilePic
            userResponse.vName = user.vName
            userResponse.vFrontLine = user.vFrontLine
            userResponse.vEmailId = user.vEmailId
            userResponse.vWebSite = user.vWebSite
            userResponse.iUserId = user.iUserId
            userResponse.tiIsProxomity = user.tiIsProxomity
            userResponse.iServiceId = user.iServiceId
            userResponse.vehicleType = user.vehicleType
            userResponse.vQrCodeImg = user.vQrCodeImg
            userResponse.tiIsProxomity = user.tiIsProxomity
            bindUserProfile(userResponse)
            setupViewPager()
        }

        if (requestCode == requestSubscription && resultCode == RESULT_OK && data != null) {
            try {
                // The subscription screen may have changed the counts, so the whole profile is
                // fetched again.
                loadUserProfile(profileUserId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must exist before setupViews, which looks up every widget through requireView.
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As an inner class, each page reads profileUserId, groupId and masterProfile at the moment it is
     * created.
     */
    private inner class ProfilePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Each page gets a new fragment with its own argument bundle.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                // About page, given the city and country of the cached master profile.
                0 -> {
                    val bundle = Bundle()
                    val frag: Fragment = AboutUsFragment()
                    bundle.putLong("USER_ID", profileUserId)
                    bundle.putString("city", masterProfile.vCity.toString())
                    bundle.putString("country", masterProfile.vCountry.toString())
                    bundle.putBoolean("is_user_profile", true)
                    frag.arguments = bundle
                    return frag
                }

                // Group message list for this user, flagged as a group feed viewed from a profile.
                1 -> {
                    val bundle2 = Bundle()
                    val frag2: Fragment = MessageListFragment()
                    bundle2.putLong("USER_ID", profileUserId)
                    bundle2.putLong("G_ID", groupId)
                    bundle2.putBoolean("IS_GROUP_FEED", true)
                    bundle2.putBoolean("IS_GROUP", true)
                    bundle2.putBoolean("is_user_profile", true)
                    bundle2.putBoolean("is_other_user", true)
                    frag2.arguments = bundle2
                    return frag2
                }

                // The user's own post feed.
                2 -> {
                    val bundle2 = Bundle()
                    val frag2: Fragment = UserFeedFragment()
                    bundle2.putLong("USER_ID", profileUserId)
                    bundle2.putLong("G_ID", groupId)
                    bundle2.putBoolean("is_my_profile", true)
                    bundle2.putBoolean("is_user_profile", true)

                    frag2.arguments = bundle2
                    return frag2
                }

                else -> {
                    // Any position other than 0–2, which in practice means 3, gives the garage
                    // page.
                    val bundle = Bundle()
                    val frag = GarageFragment()
                    bundle.putLong("USER_ID", profileUserId)
                    frag.arguments = bundle
                    bundle.putBoolean("is_user_profile", true)
                    return frag
                }
            }
        }

        /**
         * Four pages, matching the positions handled in getItem and the four tab labels.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * Draws the chosen header in the black colour and the other three in the gray colour. Any
     * position other than 0, 1 or 2 highlights the garage header.
     */
    fun updateTabColors(position: Int) {
        if (position == 0) {
            (requireView().findViewById<View>(
                ViewIds.textAds
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorBlack)
            )
            (requireView().findViewById<View>(
                ViewIds.textMyGroups
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textPosts
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textGarage
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
        } else if (position == 1) {
            (requireView().findViewById<View>(
                ViewIds.textAds
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textMyGroups
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorBlack)
            )
            (requireView().findViewById<View>(
                ViewIds.textPosts
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textGarage
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
        } else if (position == 2) {
            (requireView().findViewById<View>(
                ViewIds.textAds
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textMyGroups
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textPosts
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorBlack)
            )
            (requireView().findViewById<View>(
                ViewIds.textGarage
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
        } else {
            (requireView().findViewById<View>(
                ViewIds.textAds
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textPosts
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textMyGroups
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorGray1)
            )
            (requireView().findViewById<View>(
                ViewIds.textGarage
            ) as TextView).setTextColor(
                ContextCompat.getColor(activity!!, R.color.colorBlack)
            )
        }
    }

    /**
     * Pushes the profile picture, name, front line and vehicle type to HomeActivity and saves the
     * picture under "USER_PROFILE". It then fills this fragment's header, front line, counter,
     * switch, service radio and QR image, and binds the image-viewer clicks to this profile.
     */
    fun bindUserProfile(respone: UserResponseFields) {
        val circularProgressDrawable =
            CircularProgressDrawable(activity as HomeActivity)
        circularProgressDrawable.setStrokeWidth(5f)
        circularProgressDrawable.setCenterRadius(30f)
        circularProgressDrawable.start()
        // Saves the picture so that other screens reading "USER_PROFILE" show the same image.
        PrefsHelper.putValue(
            preferences, "USER_PROFILE", respone.vProfilePic
        )
        (activity as HomeActivity).loadProfileImage(respone.vProfilePic)
        (activity as HomeActivity).setUserName(respone.vName)
        (activity as HomeActivity).setFrontLine(respone.vFrontLine)
        (activity as HomeActivity).setVehicleType(respone.vehicleType)
        ImageLoader.with(activity!!)
            .load(respone.vProfilePic)
            .apply(RequestOptions.circleCropTransform().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
            .into(requireView().findViewById<AppCompatImageView>(ViewIds.imgUserProfile))
        requireView().findViewById<AppCompatTextView>(ViewIds.textUserName).text =
            respone.vName
        // LinkMovementMethod makes any links in the front line clickable.
        requireView().findViewById<AppCompatTextView>(ViewIds.textLines).movementMethod =
            LinkMovementMethod()
        // unescapeJava turns escape sequences stored in the text, such as \n, into the characters
        // they stand for.
        requireView().findViewById<AppCompatTextView>(ViewIds.textLines).text =
            StringEscapeUtils.unescapeJava(respone.vFrontLine)
        // The switch is on only for a value of exactly 1; null or any other value turns it off.
        requireView().findViewById<SwitchCompat>(ViewIds.swProximity).isChecked =
            respone.tiIsProxomity != null && respone.tiIsProxomity == 1

        // Counts the raw length of vFrontLine, with no trimming or unescaping; a null front line
        // shows "(0/40)".
        if (respone.vFrontLine != null) {
            requireView().findViewById<AppCompatTextView>(ViewIds.textCount).text =
                "(" + respone.vFrontLine.toString().length + "/" + "40" + ")"
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.textCount).text = "(0/40)"
        }
        // Uses the same id-to-radio mapping that saveProfile reads back. An unknown id, such as 0,
        // falls to radioNone, so the next save sends 1.
        val viewId = when (respone.iServiceId) {
            1 -> ViewIds.radioNone
            2 -> ViewIds.radioLookingRide
            3 -> ViewIds.radioTaxi
            4 -> ViewIds.radioRentACar
            5 -> ViewIds.radioPackageDelivery
            else -> ViewIds.radioNone
        }
        requireView().findViewById<RadioButton>(viewId).isChecked = true

        // An empty QR value leaves the image view as it was. A null one throws.
        if (respone.vQrCodeImg!!.isNotEmpty()) {
            ImageLoader.with(activity!!)
                .load(respone.vQrCodeImg)
                .apply(
                    RequestOptions
                        .fitCenterTransform()
                        .placeholder(circularProgressDrawable)
                        .error(R.drawable.placeholder)
                )
                .into(requireView().findViewById<AppCompatImageView>(ViewIds.imgQrCode))
        }

        // Opens the picture full-size with the user's name.
        requireView().findViewById<AppCompatImageView>(ViewIds.imgUserProfile).setOnClickListener {
            val intent = Intent(activity, UserProfileImageActivity::class.java)
            intent.putExtra("userprofile", respone.vProfilePic)
            intent.putExtra("name", respone.vName)
            startActivity(intent)
        }

        requireView().findViewById<AppCompatImageView>(ViewIds.imgQrCode).setOnClickListener {
            val intent = Intent(activity, UserProfileImageActivity::class.java)
            // With no QR image the click does nothing.
            if (respone.vQrCodeImg!!.isNotEmpty()) {
                intent.putExtra("userprofile", respone.vQrCodeImg)
                intent.putExtra("name", respone.vName)
                startActivity(intent)
            }
        }
    }
}
