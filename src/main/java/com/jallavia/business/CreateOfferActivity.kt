/*
 * Lets a business user create a new offer or edit an existing one through a form, then sends the
 * form to the offer API. init picks the mode from the intent and starts the category load and, in
 * edit mode, the offer-detail load. Both loads run asynchronously and share the categories and
 * loadedOffer fields. The save button goes through validateInputs, then an optional
 * uploadImageFile, then submitNewOffer or submitOfferUpdate. Each request carries a nonce,
 * timestamp and signature from RequestSigner and a bearer token read from prefs, and the picker
 * dialogs write the text that validation and submission read back.
 */
package com.jallavia.business

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import app.callbacks.DataSender
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.Constants
import com.jallavia.utils.DateFormatter
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.stringOrDefault
import com.network.ApiClient
import com.network.api.OfferApi
import com.network.model.OfferCategoryResponse
import com.network.model.OfferCategoryResponseField
import com.network.model.OfferDetailResponse
import com.network.model.OfferDetailResponseField
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Calendar

/**
 * The activity is its own click listener for the date, time, upload and save controls. It is also
 * passed to AppUtils.uploadFileToS3 in uploadImageFile, next to the context argument.
 */
class CreateOfferActivity : BaseActivity(), View.OnClickListener, DataSender {

    private val logTag = CreateOfferActivity::class.java.simpleName
    /**
     * Holds the last picked expiry date. showDatePicker writes the picked day into it and formats
     * its millis for the date field.
     */
    private val calendar = Calendar.getInstance()
    /**
     * year, month and day start at today and seed the next DatePickerDialog. Each pick overwrites
     * them, so reopening the picker shows the last chosen date.
     */
    private var year = calendar.get(Calendar.YEAR)
    private var month = calendar.get(Calendar.MONTH)
    private var day = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * Stays null until the image picker returns a file. A non-null value makes onClick upload it
     * and supplies the picture name sent with the offer.
     */
    private var imageFile: File? = null
    /**
     * Set only by populateFields. Together with offerId it decides between creating and updating
     * in onClick.
     */
    private var titleFilled: Boolean = false
    /**
     * 0 means create mode. init replaces it with the intent's DATA extra in edit mode.
     */
    private var offerId: Long = 0
    /**
     * Replaced as a whole by loadCategories. The spinner adapter is built from this list in the
     * same order, so spinner position i always means categories[i].
     */
    private var categories = ArrayList<OfferCategoryResponseField>()
    /**
     * Recorded by populateFields so that a category list arriving later can still select the
     * offer's category.
     */
    private var loadedOffer: OfferDetailResponseField? = null

    fun setHour(hour: Int) {}
    fun setMinute(minute: Int) {}

    /**
     * Only logs the percentage; no progress is shown on screen.
     */
    override fun onUploadProgress(percent: Int) {
        LogUtils.logError("Uploading", ">>$percent")
    }

    override fun onDataReceived(fileName: String) {
    }

    /**
     * Closes the progress dialog that uploadImageFile opened and shows the generic API error.
     * uploadImageFile's own catch block also routes here.
     */
    override fun onUploadFailed(mData: String) {
        dismissProgressDialog()
        showApiError()
    }

    /**
     * Sets the back icon and the create title. init runs after this in onCreate and replaces the
     * title in edit mode, so this call must come first.
     */
    private fun setupToolbar() {
        val back = findViewById<AppCompatImageView>(ViewIds.imgBack)
        back.setImageDrawable(ContextCompat.getDrawable(this@CreateOfferActivity, R.drawable.angle_left))
        val title = getString(R.string.lbl_create_offers)
        setToolbarTitle(title, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setupToolbar and init, because both look up views by
        // id.
        setContentView(R.layout.activity_create_offers)
        setupToolbar()
        init()
    }

    /**
     * Builds the update request from the current text of every field at call time, so edits made
     * after tapping save are not included.
     */
    private fun submitOfferUpdate(offerId: Long) {
        showProgressDialog(this)
        AppUtils.checkNetworkConnected(this, true)

        val offerApi = ApiClient().createService(OfferApi::class.java)
        // Only the file name goes into this request; uploadImageFile sends the file itself. Unlike
        // submitNewOffer, stringOrDefault is not applied here.
        val pictureName = imageFile?.name

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val auth = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val languageCode = getLanguage()
        // Falls back to 0 when no business detail id is stored.
        val businessDetailId: Long = prefs.getLong("iBusinessDetailId", 0)
        // This needs categories to be loaded first, which onClick checks. The spinner position is
        // used directly as an index into categories.
        val offerCategoryId = categories[findViewById<Spinner>(ViewIds.spCategory).selectedItemPosition].iOfferCategoryId as Long
        val offerDescription = findViewById<AppCompatEditText>(ViewIds.editDescription).text.toString()
        val offerExpiryDate = findViewById<AppCompatEditText>(ViewIds.editDate).text.toString()
        val offerExpiryTime = findViewById<AppCompatEditText>(ViewIds.editTime).text.toString()
        val phoneNumber = findViewById<AppCompatEditText>(ViewIds.editPhone).text.toString()
        val offerValue = findViewById<AppCompatEditText>(ViewIds.editEnterOffer).text.toString()
        val offerTitle = findViewById<AppCompatEditText>(ViewIds.editOfferTitle).text.toString()
        val emailId = findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString()
        val link = findViewById<AppCompatEditText>(ViewIds.editLink).text.toString()
        val address = ""

        offerApi.offerIOfferIdPut(
            nonce,
            timestamp,
            signature,
            auth,
            offerId,
            businessDetailId,
            offerCategoryId,
            offerTitle,
            offerExpiryDate,
            offerExpiryTime,
            offerValue,
            offerDescription,
            languageCode,
            phoneNumber,
            pictureName,
            address,
            emailId,
            link
        ).enqueue(object : Callback<SuccessResponse> {
            // A network failure only closes the dialog, so the form stays filled for another try.
            override fun onFailure(tCall: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                // Only 2xx responses are examined. Here a missing X-Authenticated header gives a
                // null receiver, and Kotlin's String?.equals then returns false. So only an
                // explicit value of "false" (exact case) logs the user out.
                if (response.isSuccessful) {
                    // Session no longer valid: log out
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(this@CreateOfferActivity)
                        return
                    }
                    val getOfferStatusResponse = response.body()!!
                    val status = getOfferStatusResponse.responseCode
                    // A responseCode of 200 shows the server message and ends the screen with
                    // RESULT_OK for the caller. Any other code, including null, keeps the screen
                    // open and shows the server message in an error snackbar on the root layout.
                    if (status != null && status == 200) {
                        val message = getOfferStatusResponse.responseMessage
                        Toast.makeText(this@CreateOfferActivity, message, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                        SnackbarHelper.showErrorSnackbar(rootView, getOfferStatusResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * This runs at the same time as loadCategories. populateFields can select the offer's category
     * only if the category list has already arrived. If categories arrive later, loadCategories
     * selects the loaded offer's category after setting the new adapter.
     */
    private fun loadOfferDetail(offerId: Long) {
        // The dialog opened here is closed in both onFailure and onResponse.
        showProgressDialog(this)
        AppUtils.checkNetworkConnected(this, true)

        val offerApi = ApiClient().createService(OfferApi::class.java)

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val auth = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val languageCode = getLanguage()

        offerApi.offerViewIOfferIdGet(nonce, timestamp, signature, auth, offerId, languageCode)
            .enqueue(object : Callback<OfferDetailResponse> {
                override fun onFailure(tCall: Call<OfferDetailResponse>, t: Throwable) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<OfferDetailResponse>, response: Response<OfferDetailResponse>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        // Session no longer valid: log out
                        if (response.headers().get("X-Authenticated").equals("false", false)) {
                            AppUtils.logout(this@CreateOfferActivity)
                            return
                        }
                        val getOfferDetailResponse = response.body()!!
                        // On code 200 the payload is cast to OfferDetailResponseField and handed
                        // to populateFields, which also records it as loadedOffer.
                        if (getOfferDetailResponse.responseCode != null && getOfferDetailResponse.responseCode == 200) {
                            val offerDetailResponseField = getOfferDetailResponse.responseData as OfferDetailResponseField
                            populateFields(offerDetailResponseField)
                        } else {
                            val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                            SnackbarHelper.showErrorSnackbar(rootView, getOfferDetailResponse.responseMessage!!, 2000)
                        }
                    }
                }
            })
    }

    /**
     * No progress dialog is shown here. A failure prints the stack trace, shows the generic API
     * error and leaves the spinner empty.
     */
    private fun loadCategories() {
        AppUtils.checkNetworkConnected(this, true)

        val iOfferCategoryId = 0
        val offerApi = ApiClient().createService(OfferApi::class.java)

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val auth = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val languageCode = getLanguage()

        offerApi.offerCategoryGet(nonce, timestamp, signature, auth, iOfferCategoryId, languageCode).enqueue(object : Callback<OfferCategoryResponse> {
            override fun onFailure(tCall: Call<OfferCategoryResponse>, e1: Throwable) {
                e1.printStackTrace()
                showApiError()
            }

            override fun onResponse(tCall: Call<OfferCategoryResponse>, response: Response<OfferCategoryResponse>) {
                // Unlike the offer calls, this callback checks no X-Authenticated header and reads
                // the body with safe calls. A missing body or a non-200 code leaves categories and
                // the spinner as they were.
                if (response.isSuccessful) {
                    val getOfferCategoryResponse = response.body()
                    if (getOfferCategoryResponse?.responseCode != null && getOfferCategoryResponse.responseCode == 200) {
                        // Replaces the whole list, so a retry started from onClick discards
                        // earlier entries instead of appending to them.
                        categories = getOfferCategoryResponse.responseData?.categoryDetail as ArrayList<OfferCategoryResponseField>
                        val spinnerData = ArrayList<String>()
                        // One label per category in list order, each passed through
                        // stringOrDefault, which keeps spinner positions aligned with list
                        // indices.
                        for (item in categories) {
                            spinnerData.add(item.vName.stringOrDefault())
                        }

                        val adapter = ArrayAdapter(this@CreateOfferActivity, R.layout.item_spinner, spinnerData)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(ViewIds.spCategory).adapter = adapter
                        // The loop does not stop at the first match. If ids repeat, the last match
                        // wins: with ids [3, 7, 3] and an offer category of 3, the selection ends
                        // at index 2.
                        loadedOffer?.let { offer ->
                            categories.forEachIndexed { index, item ->
                                if (item.iOfferCategoryId == offer.iOfferCategoryId) {
                                    findViewById<Spinner>(ViewIds.spCategory).setSelection(index)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Posts a new offer built from the current form text. It handles the response the same way as
     * submitOfferUpdate: logout on an explicit X-Authenticated "false", finish with RESULT_OK on
     * code 200, otherwise a snackbar.
     */
    private fun submitNewOffer() {
        // Logs the intent's DATA extra, which reads as 0 when absent, at error level.
        Log.e(logTag, "callApiCreateOffer: " + intent.getLongExtra(Constants.DATA, 0))
        showProgressDialog(this)
        AppUtils.checkNetworkConnected(this, true)

        val offerApi = ApiClient().createService(OfferApi::class.java)

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val auth = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val languageCode = getLanguage()
        val businessDetailId: Long = prefs.getLong("iBusinessDetailId", 0)
        // onClick has already checked that this spinner position is a valid index into categories.
        val offerCategoryId = categories[findViewById<Spinner>(ViewIds.spCategory).selectedItemPosition].iOfferCategoryId as Long
        val offerDescription = findViewById<AppCompatEditText>(ViewIds.editDescription).text.toString()
        val offerExpiryDate = findViewById<AppCompatEditText>(ViewIds.editDate).text.toString()
        val offerExpiryTime = findViewById<AppCompatEditText>(ViewIds.editTime).text.toString()
        // stringOrDefault makes the name non-null even when no image was picked, unlike the update
        // path.
        val pictureName = imageFile?.name.stringOrDefault()
        val phoneNumber = findViewById<AppCompatEditText>(ViewIds.editPhone).text.toString()
        val offerValue = findViewById<AppCompatEditText>(ViewIds.editEnterOffer).text.toString()
        val offerTitle = findViewById<AppCompatEditText>(ViewIds.editOfferTitle).text.toString()
        val emailId = findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString()
        val link = findViewById<AppCompatEditText>(ViewIds.editLink).text.toString()
        val address = ""

        // The argument order differs from offerIOfferIdPut: here pictureName comes before
        // languageCode and phoneNumber, and no offer id is sent.
        offerApi.offerPost(
            nonce,
            timestamp,
            signature,
            auth,
            businessDetailId,
            offerCategoryId,
            offerTitle,
            offerExpiryDate,
            offerExpiryTime,
            offerValue,
            offerDescription,
            pictureName,
            languageCode,
            phoneNumber,
            address,
            emailId,
            link
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(tCall: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    // Session no longer valid: log out
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(this@CreateOfferActivity)
                        return
                    }
                    val getOfferStatusResponse = response.body()!!
                    val status = getOfferStatusResponse.responseCode
                    if (status != null && status == 200) {
                        val message = getOfferStatusResponse.responseMessage
                        Toast.makeText(this@CreateOfferActivity, message, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                        SnackbarHelper.showErrorSnackbar(rootView, getOfferStatusResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Checks title, expiry date, expiry time, offer value, description and email, in that order,
     * and stops at the first failure with exactly one snackbar. Whitespace-only text counts as
     * blank. For example, a title of "  " shows only the title error and returns false without
     * looking at the other fields. Phone and link are not checked.
     */
    private fun validateInputs(): Boolean {
        var isValidate = false
        val offerTitle = findViewById<AppCompatEditText>(ViewIds.editOfferTitle).text.toString()
        if (offerTitle.trim().isEmpty()) {
            val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
            SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.offer_title_cannot_be_blank), 2000)
        } else {
            val offerExpiryDate = findViewById<AppCompatEditText>(ViewIds.editDate).text.toString()
            if (offerExpiryDate.trim().isEmpty()) {
                val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.expiry_date_cannot_be_blank), 2000)
            } else {
                val offerExpiryTime = findViewById<AppCompatEditText>(ViewIds.editTime).text.toString()
                if (offerExpiryTime.trim().isEmpty()) {
                    val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                    SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.offer_time_cannot_be_blank), 2000)
                } else {
                    val offerValue = findViewById<AppCompatEditText>(ViewIds.editEnterOffer).text.toString()
                    if (offerValue.trim().isEmpty()) {
                        val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                        SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.offer_code_cannot_be_blank), 2000)
                    } else {
                        val offerDescription = findViewById<AppCompatEditText>(ViewIds.editDescription).text.toString()
                        if (offerDescription.trim().isEmpty()) {
                            val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                            SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.discription_cannot_be_blank), 2000)
                        } else {
                            if (!AppUtils.isValidEmailView(findViewById<AppCompatEditText>(ViewIds.editEmail))) {
                                val rootView = findViewById<ConstraintLayout>(ViewIds.llBUserRoot)
                                SnackbarHelper.showErrorSnackbar(rootView, getString(R.string.please_enter_valid_email), 2000)
                            } else {
                                // Reached only when every earlier check has passed.
                                isValidate = true
                            }
                        }
                    }
                }
            }
        }
        return isValidate
    }

    /**
     * The dialog opens at the current clock time in 12-hour mode.
     */
    private fun showTimePicker() {
        val timePickerListener =
            TimePickerDialog.OnTimeSetListener { view, hour, minute ->
                setHour(hour)
                setMinute(minute)
                // The picked time is kept only as the formatted text in editTime, which validation
                // and submission read back.
                findViewById<AppCompatEditText>(ViewIds.editTime).setText(DateFormatter.formatTime(hour, minute))
            }
        val timePickerDialog = TimePickerDialog(
            this, timePickerListener, Calendar.getInstance().time.hours,
            Calendar.getInstance().time.minutes, false
        )
        timePickerDialog.show()
    }

    /**
     * The listener updates both the year, month and day fields and the calendar, so the next
     * dialog opens at this pick.
     */
    private fun showDatePicker() {
        val datePickerListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            this.year = year
            // Month is zero-based in both DatePickerDialog and Calendar, so it passes through
            // unchanged. Picking March gives 2, which Calendar.MONTH also reads as March.
            this.month = month
            this.day = day

            calendar.set(Calendar.YEAR, this.year)
            calendar.set(Calendar.MONTH, this.month)
            calendar.set(Calendar.DAY_OF_MONTH, this.day)
            // Only the date part matters for this pattern. The calendar's time of day, kept from
            // when it was created, does not show in the text.
            setExpiryDateText(calendar.timeInMillis, "yyyy-MM-dd")
        }
        val datePickerDialog = DatePickerDialog(this, datePickerListener, year, month, day)
        // Earlier days cannot be picked. The minimum is one second before the dialog opens, so
        // today stays selectable.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    private fun setExpiryDateText(millis: Long, pattern: String) {
        findViewById<AppCompatEditText>(ViewIds.editDate).setText(DateFormatter.formatDate(millis, pattern))
    }

    /**
     * Copies the loaded offer into the form. loadedOffer is set before the category search, so a
     * category list that arrives later can still use it.
     */
    private fun populateFields(offerResponse: OfferDetailResponseField) {
        findViewById<AppCompatEditText>(ViewIds.editOfferTitle).setText(offerResponse.vTitle)
        findViewById<AppCompatEditText>(ViewIds.editEnterOffer).setText(offerResponse.vOffer)
        findViewById<AppCompatEditText>(ViewIds.editTime).setText(offerResponse.vExpiryTime)
        findViewById<AppCompatEditText>(ViewIds.editDate).setText(offerResponse.vExpiryDate)
        findViewById<AppCompatEditText>(ViewIds.editDescription).setText(offerResponse.txDescription)
        findViewById<AppCompatEditText>(ViewIds.editPhone).setText(offerResponse.vPhoneNumber)
        findViewById<AppCompatEditText>(ViewIds.editEmail).setText(offerResponse.vEmailId)
        findViewById<AppCompatEditText>(ViewIds.editLink).setText(offerResponse.txLink)
        loadedOffer = offerResponse

        // Selects the offer's category only if the category list has already arrived. Otherwise
        // categories is empty, nothing happens here, and loadCategories does the selection later.
        categories.forEachIndexed { index, item ->
            if (item.iOfferCategoryId == offerResponse.iOfferCategoryId) {
                findViewById<Spinner>(ViewIds.spCategory).setSelection(index)
            }
        }

        val offerName = findViewById<AppCompatEditText>(ViewIds.editOfferTitle)
        // A loaded offer with an empty title leaves titleFilled false. The offer id from the
        // intent still makes saving update this offer.
        titleFilled = !TextUtils.isEmpty(offerName.text.toString())
        // The placeholder drawable shows both while the stored image loads and if loading fails.
        // imageFile stays null, so only a newly picked image gets uploaded.
        ImageLoader.with(this).load(offerResponse.vImage)
            .apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
            .into(findViewById<AppCompatImageView>(ViewIds.imgFilePreview))

        // The textAll label is hidden once a preview image is set; onActivityResult does the same
        // after a pick.
        findViewById<AppCompatTextView>(ViewIds.textAll).visibility = View.GONE
    }

    private fun init() {
        // Edit mode starts only when the intent's DATA_KEY string equals Constants.DATA_KEY. The
        // offer id then comes from the DATA extra and reads as 0 if absent.
        if (Constants.DATA_KEY == intent.getStringExtra(Constants.DATA_KEY).stringOrDefault()) {
            offerId = intent.getLongExtra(Constants.DATA, 0)
            loadOfferDetail(offerId)
            val title = getString(R.string.lbl_edit_offers)
            setToolbarTitle(title, true, true)
            findViewById<AppCompatButton>(ViewIds.btnSaveOffer).text = getString(R.string.update)
        }

        // The date and time fields open their pickers on tap instead of taking typed input.
        findViewById<AppCompatEditText>(ViewIds.editDate).setOnClickListener(this)
        findViewById<AppCompatEditText>(ViewIds.editTime).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvUploadFile).setOnClickListener(this)
        findViewById<AppCompatButton>(ViewIds.btnSaveOffer).setOnClickListener(this)
        // Categories load in both modes. In edit mode this runs after loadOfferDetail has started,
        // and either response may come back first.
        loadCategories()
    }

    /**
     * Opens a camera-or-gallery picker that saves PNG files. onActivityResult takes the result
     * under the library's IMAGE_PICKER_REQUEST_CODE.
     */
    fun openImagePicker() {
        val builder = net.alhazmy13.mediapicker.Image.ImagePicker.Builder(this)
        builder.mode(net.alhazmy13.mediapicker.Image.ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(net.alhazmy13.mediapicker.Image.ImagePicker.Directory.DEFAULT)
        builder.extension(net.alhazmy13.mediapicker.Image.ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 0, a result of 201 is passed on to this activity's caller as 201, and
        // any other result as RESULT_OK. The screen then finishes.
        if (requestCode == 0) {
            val intent = Intent()
            if (resultCode == 201) {
                this.setResult(201, intent)
            } else {
                this.setResult(RESULT_OK, intent)
            }
            this.finish()
        }

        // Keeps the picked file for the next save, shows its preview and name, and hides textAll.
        // Nothing is uploaded until save is tapped.
        if (requestCode == net.alhazmy13.mediapicker.Image.ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            imageFile = data!!.extras!!.get("EXTRA_IMAGE_FILE") as File

            ImageLoader.with(this).load(imageFile)
                .apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
                .into(findViewById<AppCompatImageView>(ViewIds.imgFilePreview))
            findViewById<AppCompatTextView>(ViewIds.textAll).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.tvFileName).text = imageFile!!.name
            LogUtils.logError(logTag, "onActivityResult: " + imageFile!!.name)
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.editDate -> {
                showDatePicker()
            }
            R.id.editTime -> {
                showTimePicker()
            }
            R.id.tvUploadFile -> {
                openImagePicker()
            }
            // A loaded title or an offer id from the intent means update mode; otherwise a new
            // offer is created. Saving waits until categories are loaded. In update mode the
            // image is uploaded only when a new one was picked. Otherwise the stored image is kept
            // and pictureName goes out as null.
            R.id.btnSaveOffer -> {
                if (validateInputs()) {
                    // This also covers an empty spinner: with no adapter or no items, the position
                    // is -1, which is outside categories.indices. The user then sees the API error
                    // and categories are requested again.
                    if (findViewById<Spinner>(ViewIds.spCategory).selectedItemPosition !in categories.indices) {
                        showApiError()
                        loadCategories()
                    } else if (!titleFilled && offerId == 0L) {
                        // Create mode: a picked image is uploaded first, and the offer is posted
                        // with the file name taken from imageFile.
                        if (imageFile != null) uploadImageFile()
                        submitNewOffer()
                    } else {
                        if (imageFile == null) {
                            submitOfferUpdate(offerId)
                        } else {
                            uploadImageFile()
                            submitOfferUpdate(offerId)
                        }
                    }
                }
            }
        }
    }

    private fun uploadImageFile() {
        // The dialog is closed by onUploadFailed on any error path shown here.
        showProgressDialog(this@CreateOfferActivity)
        try {
            val fileFormat = imageFile!!

            // The first S3PathBuilder is used only for resolveFile. A second instance builds the
            // offer path from the stored user id, which reads as 0 when absent.
            val general = S3PathBuilder()
            general.resolveFile(fileFormat)
            val pathBuilder = S3PathBuilder()
            val userId = prefs.getLong("USER_ID", 0)
            val offerPath = pathBuilder.getOfferPath(userId)
            // The file is uploaded under its name without the extension, so "offer.png" goes up as
            // "offer".
            val fileName = imageFile!!.nameWithoutExtension

            AppUtils.uploadFileToS3(
                this@CreateOfferActivity,
                fileFormat, this, offerPath, fileName = fileName
            )
        } catch (e: Exception) {
            if (LogUtils.isLogEnabled()) {
                e.printStackTrace()
            }
            onUploadFailed(e.toString())
        }
    }

}
