/*
 * Lets the user build a list of friends to invite by email or phone number and send the whole list
 * to the server in one signed request. Entries arrive either one at a time from the text field via
 * the Add button, or in bulk from a contact picker screen. In both cases they are added to the
 * adapter. The adapter reports its count back through the member-count callback, which turns the
 * Invite button on or off. onViewCreated must run first, because it creates the adapter that every
 * later step reads.
 */
package com.jallavia.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.settings.InviteMemberAdapter
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteFriendsFragment : BaseFragment(), View.OnClickListener, InviteMemberAdapter.MemberCountListener {

    /**
     * Created in setupInviteList and holds every pending invitee, and this fragment is its count
     * listener.
     */
    private lateinit var inviteFriendAdapter: InviteMemberAdapter
    /**
     * Links the contact picker started in onClick to the result handled in onActivityResult.
     */
    private var selectContactRequestCode = 7555

    private fun validateInvite(): String? {
        if (!requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText()[1].isDigit()) {
            if (!AppUtils.isValidEmail(requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText())) {
                return getString(R.string.error_invalid_email)
            }
        }
        return null
    }

    /**
     * Runs on every text change and hides the country code picker each time. Add is enabled only
     * for non-empty text that AppUtils.isValidContact accepts, and it is drawn at 0.6 alpha while
     * disabled.
     */
    private fun updateAddButton() {
        AppUtils.isValidPhoneNumber(requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText())
        requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).visibility = View.GONE
        if (requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText()
                .isNotEmpty() && AppUtils.isValidContact(
                requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText(),
                true
            )
        ) {
            requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).isEnabled = true
            requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).alpha = 1f
        } else {
            requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).isEnabled = false
            requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).alpha = 0.6f
        }
    }

    /**
     * Invite is usable only while at least one member is pending, and a count of zero or less
     * disables it.
     */
    private fun updateInviteButton(mCount: Int) {
        if (mCount <= 0) {
            requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).isEnabled = false
            requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).alpha = 0.6f
        } else {
            requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).isEnabled = true
            requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).alpha = 1f
        }
    }

    /**
     * Registers the watcher and sets both buttons' starting states before the adapter exists.
     * These calls do not touch the adapter, so this order is allowed.
     */
    private fun setupInviteList() {
        addInviteTextWatcher()
        updateAddButton()
        updateInviteButton(0)
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.setFlexWrap(1)
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setAlignItems(4)
        inviteFriendAdapter = InviteMemberAdapter(this)
        requireView().findViewById<RecyclerView>(ViewIds.rvInvitedFriends).layoutManager = flexboxLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.rvInvitedFriends).adapter = inviteFriendAdapter
    }

    private fun addInviteTextWatcher() {
        requireView().findViewById<TextInputEditText>(ViewIds.etInvite).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateAddButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Returns early with no progress dialog if there is no network. Otherwise the dialog shown
     * here is dismissed in both onResponse and onFailure.
     */
    private fun sendInvites() {
        if (!AppUtils.checkNetworkConnected(activity as Context, true)) return
        showProgressDialog(activity as Context)

        val apiInterface: UserApi =
            ApiClient().createService(UserApi::class.java)
        // Nonce, timestamp and signature come from RequestSigner and are sent with the bearer
        // token stored under "AUTHORIZATION", which is empty if absent.
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature: String = RequestSigner.instance.getSignature()
        val call: Call<SuccessResponse>? = apiInterface.inviteFriends(
            nonce,
            timestamp,
            signature, "Bearer " + ((activity as BaseActivity).getPreferences().getString(
                "AUTHORIZATION",
                ""
            )),
            inviteFriendAdapter.getMemberItems().joinToString(),
            language
        )
        call?.enqueue(object : Callback<SuccessResponse?> {
            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                dismissProgressDialog()
                // A case-sensitive "false" in this header logs the user out and skips the rest. A
                // missing header gives null, and Kotlin's nullable equals then returns false, so
                // processing continues.
                if (response.headers().get("X-Authenticated")
                        .equals("false", ignoreCase = false)
                ) {
                    context?.let { AppUtils.logout(it) }
                    return
                }
                try {
                    if (response.body() != null) {
                        // Only a body with responseCode 200 shows the server's message for 2000 ms
                        // and empties the list. Any other code or a null body leaves the list as
                        // it was, with no feedback.
                        if (response.body()!!.responseCode != null && response.body()!!.responseCode == 200) {
                            try {
                                SnackbarHelper.showPrimarySnackbar(activity!!.findViewById(android.R.id.content), response.body()!!.responseMessage!!, 2000)
                                inviteFriendAdapter.clearMembers()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                // If the fragment has already lost its activity, the elvis return skips the
                // snackbar after the dialog is dismissed.
                SnackbarHelper.showErrorSnackbar((activity ?: return).findViewById(android.R.id.content), getString(R.string.api_error_msg),2000 )
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on this fragment's request code, a RESULT_OK result and a non-null intent.
        // Each string in "select_contact_list" becomes a member exactly as received.
        if(requestCode == selectContactRequestCode && resultCode == Activity.RESULT_OK && data!=null){
            val result = data.getStringArrayListExtra("select_contact_list")
            LogUtils.logError("result",result.size.toString())
            if(result.size > 0)
                for(item in result) {
                    inviteFriendAdapter.addMember(item)
                }
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view's id with the id of the matching button in the
        // current layout.
        when (v?.id) {
            requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).id -> {
                val validationMessage: String? = validateInvite()
                if (null == validationMessage) {
                    // Input made only of digits is treated as a local number. Anything else, such
                    // as an email or a number already starting with '+', is added unchanged.
                    if (requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText().matches(
                            Pattern.compile("^[0-9]*$").toRegex()
                        )
                    ) {
                        var mobileNumber =
                            requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText()
                        // One leading zero is dropped before the picker's code is prepended, so
                        // "09876543210" with "+91" selected becomes "+919876543210".
                        if (mobileNumber[0] == '0') {
                            mobileNumber = mobileNumber.substring(1, mobileNumber.length)
                        }
                        val mTotalContacts =
                            requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCodeWithPlus + mobileNumber
                        inviteFriendAdapter.addMember(
                            mTotalContacts
                        )
                        // Clearing the field fires the text watcher, which disables Add again for
                        // the now-empty input.
                        requireView().findViewById<TextInputEditText>(ViewIds.etInvite)
                            .setText("")
                    } else {
                        // This branch reads the same trimmed value used by the checks above.
                        val mTotalContacts =
                            requireView().findViewById<TextInputEditText>(ViewIds.etInvite).getTrimText()
                        inviteFriendAdapter.addMember(mTotalContacts)
                        requireView().findViewById<TextInputEditText>(ViewIds.etInvite)
                            .setText("")
                    }
                } else {
                    // On invalid input the keyboard is hidden first, so it does not cover the
                    // error snackbar.
                    AppUtils.hideKeyboard(activity!!,requireView().findViewById<TextInputEditText>(ViewIds.etInvite))
                    SnackbarHelper.showErrorSnackbar(activity!!.findViewById(android.R.id.content), validationMessage, 2000)
                }
            }
            requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).id -> {
               sendInvites()
            }
            requireView().findViewById<AppCompatButton>(ViewIds.btnOpenPhoneContact).id     -> {
                startActivityForResult(Intent(activity as Context,SelectContactActivity::class.java), selectContactRequestCode)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three buttons share this fragment as their listener, so onClick tells them apart by
        // view id.
        requireView().findViewById<AppCompatButton>(ViewIds.btnInvite).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(ViewIds.btnAdd).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(ViewIds.btnOpenPhoneContact).setOnClickListener(this)
        // Must come after the view exists, because setupInviteList looks views up through
        // requireView() and creates the adapter.
        setupInviteList()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter calls this whenever its member count changes, which keeps the Invite button in
     * step with the list.
     */
    override fun onMemberCountChanged(mCount: Int) {
        updateInviteButton(mCount)
    }
}
