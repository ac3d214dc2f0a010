/*
 * Shows the signed-in user's garage as a paged list and lets the user set a vehicle in use, edit,
 * delete or open it, and flip a status switch that is saved both on the server and locally.
 * setupViews builds the adapter and an EndlessScroller over the same vehicleList. The scroller's
 * load requests reach loadGarageList, which fetches the page at the scroller's offset and appends
 * it. Adapter events arrive through the GarageListener overrides; their server calls or activity
 * results end by reloading, removing rows or starting another screen. Every request carries a
 * RequestSigner nonce, timestamp and signature plus a Bearer token read from preferences.
 */
package com.jallavia.garage

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.GarageListener
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.ads.SellCarActivity
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.MyGarageApi
import com.network.api.UserApi
import com.network.model.GarageListResponse
import com.network.model.GarageResponseFields
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the GarageListener passed to GarageAdapter, so the row actions (in use, select, edit,
 * delete) are handled by the overrides below.
 */
class MyGarageFragment : BaseFragment(), GarageListener {

    /**
     * Created in setupViews. Its offset chooses which page loadGarageList requests, and a value of
     * 0 or less makes the next response replace the list.
     */
    private lateinit var mLoadMore: EndlessScroller
    private lateinit var mMyGarageAdapter: GarageAdapter
    /**
     * The one list shared by the adapter and the scroller. It is only changed in place with clear,
     * addAll and removeAt, and never reassigned, so both of them always see the same rows.
     */
    private val vehicleList = ArrayList<Any?>()
    /**
     * Once set, it stays true for the life of the fragment, so only the first load shows the
     * progress dialog and later pages load without one.
     */
    private var initialLoadShown = false
    /**
     * True only inside onActivityResult, around reset and loadMore, so that a load started
     * synchronously there clears the old rows first.
     */
    private var isRefreshing = false
    /**
     * Kept in a field so the dialog's own delete button listener can dismiss it.
     */
    private var deleteDialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_garage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews calls requireView, so it can only run here, once the view exists.
        setupViews()
    }

    /**
     * Sends status 1 or 0 to the server. On an HTTP success it stores the value under tiPedastrain
     * and shows or hides the list overlay. On an error response or a network failure it undoes the
     * optimistic UI change that onClick already made.
     */
    private fun postPedestrianStatus(status: Int) {
        AppUtils.checkNetworkConnected(requireActivity(), true)
        val userAPIService = ApiClient().createService(UserApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val preferences = (activity as BaseActivity).getPreferences()
        val authorization = preferences.getString("AUTHORIZATION","")
        val authorizationKey ="Bearer $authorization"
        val userProfileSetupCall = userAPIService.userChangeUserStatusPost(nonce,timestamp,signature,authorizationKey, status,language)
        userProfileSetupCall.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                if (response.isSuccessful) {
                    val breakfastSuccessResponse = response.body()
                    // The value is stored only after the server accepts it, and setupViews reads
                    // it back to restore the switch and overlay the next time the view is created.
                    PrefsHelper.putValue(preferences,"tiPedastrain",status)

                    // The view?. calls skip the update when the response arrives after the
                    // fragment's view has been destroyed.
                    if (status == 1){
                        view?.findViewById<View>(ViewIds.viewListDisable)?.visibility = View.VISIBLE
                    }else{
                        view?.findViewById<View>(ViewIds.viewListDisable)?.visibility = View.GONE
                    }
                } else {
                    revertPedestrianSwitch(status)
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                revertPedestrianSwitch(status)
            }
        })
    }

    /**
     * Puts the UI back to the state before the click. For a failed status 1, the switch becomes
     * unchecked (1 != 1 is false) and imgRightNav is shown again. For a failed 0, the switch is
     * checked and the icon is hidden. Either way the pending refresh flag is cleared.
     */
    private fun revertPedestrianSwitch(status: Int) {
        view?.findViewById<SwitchCompat>(ViewIds.swMetalic)?.isChecked = status != 1
        (activity as? HomeActivity)?.findViewById<AppCompatImageView>(ViewIds.imgRightNav)?.visibility =
            if (status == 1) View.VISIBLE else View.GONE
        (activity as? HomeActivity)?.setPendingRefresh(false)
    }

    /**
     * Requests one page for the stored USER_ID (0 if it is missing) at the scroller's current
     * offset. It then merges the result into vehicleList and tells the scroller whether the load
     * finished or failed.
     */
    private fun loadGarageList() {
        // While refreshing, the stale rows are removed before the new request is sent, so the list
        // is empty until the first page arrives.
        if (isRefreshing) {
            vehicleList.clear()
            mMyGarageAdapter.notifyDataSetChanged()
        }

        AppUtils.checkNetworkConnected(requireActivity(), true)
        if (!initialLoadShown) {
            showProgressDialog(requireActivity())
        }
        // This is set even when the dialog was already skipped, which keeps every later page from
        // showing a dialog.
        initialLoadShown = true
        val userAPIService =
            ApiClient().createService(MyGarageApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val preferences = (activity as BaseActivity).getPreferences()
        val authorizationKey = "Bearer " + preferences.getString("AUTHORIZATION", "")

        val garageListCall =
            userAPIService.garageList(nonce, timestamp, signature, authorizationKey,
                mLoadMore.getOffset(), preferences.getLong("USER_ID", 0)
                ,language)

        garageListCall.enqueue(object : Callback<GarageListResponse> {
            override fun onResponse(
                call: Call<GarageListResponse>, response: Response<GarageListResponse>) {

                // The dialog is dismissed for any HTTP response, before its status is checked.
                dismissProgressDialog()
                if (response.isSuccessful) {

                    val responseData = response.body()
                    // Only the exact header value "false" logs the user out and stops processing;
                    // a missing header or any other value carries on.
                    val status = response.headers()["X-Authenticated"]
                    if (status == "false") {
                        AppUtils.logout(requireActivity())
                        return
                    }
                    // Only a body responseCode of 200 counts as data. Any other code, or a null
                    // body, goes to the failure branch.
                    if (responseData?.responseCode == 200) {

                        // An offset of 0 or less means a first page, so the list is replaced
                        // rather than appended to. onFilterApplied relies on this by setting the
                        // offset to 0.
                        if (mLoadMore.getOffset() <= 0) {
                            vehicleList.clear()
                        }

                        //Endless
                        mLoadMore.configure(responseData.responseData!!.limit!!, responseData.responseData!!.totalCount!!)
                        // Rows are appended only after configure, so the scroller has the new
                        // limit and total before the list grows.
                        vehicleList.addAll(responseData.responseData!!.garageList!!)

                        // The count stored is the server's totalCount, not the number of rows
                        // loaded; it is written only when this page is non-empty.
                        if (responseData.responseData!!.garageList!!.isNotEmpty()) {
                            PrefsHelper.putValue(
                                preferences,
                                "VEHICLE_COUNT",
                                responseData.responseData!!.totalCount
                            )
                        }

                        // Each row whose tiVehicleStatus is "In Use", ignoring case, writes its
                        // brand name to USE_CAR. If several rows match, the last one on the page
                        // wins; if none match, the earlier value stays.
                        for (l in responseData.responseData!!.garageList!!) {
                            if (l.tiVehicleStatus.equals("In Use", ignoreCase = true)) {
                                PrefsHelper.putValue(
                                    preferences,
                                    "USE_CAR",
                                    l.vVehicleBrandName
                                )
                            }
                        }

                        // The adapter is refreshed before onLoadFinished, so the scroller resumes
                        // only once the new rows are bound.
                        mMyGarageAdapter.notifyDataSetChanged()
                        mLoadMore.onLoadFinished()
                    } else {
                        // A non-200 body code marks the load failed. When tiPedastrain is 0,
                        // USE_CAR is cleared and the server message is shown; when it is 1,
                        // nothing is shown.
                        mLoadMore.onLoadFailed()
                        val pSatus =
                            preferences.getInt("tiPedastrain", 0)
                        if (pSatus == 0){
                            PrefsHelper.putValue(preferences, "USE_CAR", "")

                            SnackbarHelper.showErrorSnackbar(
                                (view ?: return).findViewById(ViewIds.flGarageRoot),
                                responseData!!.responseMessage!!, 2000
                            )
                        }
                    }
                }
            }

            // On a network failure the scroller is told the load failed, so the page can be
            // requested again.
            override fun onFailure(call: Call<GarageListResponse>, t: Throwable?) {
                dismissProgressDialog()
                mLoadMore.onLoadFailed()
                t?.printStackTrace()
            }
        })
    }

    private fun setupViews() {
        // The fragment object can outlive its view, so the field may still hold rows from an
        // earlier view; clearing them avoids showing duplicates.
        vehicleList.clear()

        mMyGarageAdapter = GarageAdapter(requireActivity(), vehicleList, this, true)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerMyGarage).setAdapter(mMyGarageAdapter)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerMyGarage).setLayoutManager(LinearLayoutManager(requireActivity()))

        // The scroller gets the RecyclerView and the same list reference, and it starts loading
        // only after the adapter and layout manager are set.
        mLoadMore = EndlessScroller(requireView().findViewById(ViewIds.recyclerMyGarage), vehicleList)
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {

            // This hook does nothing; every fetch comes through onLoadMoreRequested.
            override fun onLoadMore() {}

            override fun onLoadMoreRequested(totalItemCount: Int) {
                loadGarageList()
            }
        })
        // Starts the first page; the scroller's request reaches loadGarageList through the
        // listener above.
        mLoadMore.loadMore()
        requireView().findViewById<SwitchCompat>(ViewIds.swMetalic).setChecked(preferences.getInt(
            "tiPedastrain", 0) == 1)

        // A stored value of 1 hides imgRightNav and shows the overlay; any other value does the
        // reverse. This matches what onClick sets when the switch changes.
        val pSatus = preferences.getInt("tiPedastrain", 0)
        if (pSatus == 1) {
            (activity as HomeActivity).findViewById<AppCompatImageView>(ViewIds.imgRightNav).setVisibility(View.GONE)
            requireView().findViewById<View>(ViewIds.viewListDisable).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<View>(ViewIds.viewListDisable).setVisibility(View.GONE)
            (activity as HomeActivity).findViewById<AppCompatImageView>(ViewIds.imgRightNav).setVisibility(View.VISIBLE)
        }

        (activity as HomeActivity).setPendingRefresh(false)

        // A click listener runs after the switch has toggled, so isChecked is already the new
        // state. Checked hides the icon and posts 1; unchecked shows it and posts 0. The pending
        // refresh flag then follows the new state until a failure resets it.
        requireView().findViewById<SwitchCompat>(ViewIds.swMetalic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (requireView().findViewById<SwitchCompat>(ViewIds.swMetalic).isChecked) {
                    (activity as HomeActivity).findViewById<AppCompatImageView>(ViewIds.imgRightNav).setVisibility(View.GONE)
                    postPedestrianStatus(1)
                } else {
                    (activity as HomeActivity).findViewById<AppCompatImageView>(ViewIds.imgRightNav).setVisibility(View.VISIBLE)
                    postPedestrianStatus(0)
                }
                (activity as HomeActivity).setPendingRefresh(requireView().findViewById<SwitchCompat>(ViewIds.swMetalic).isChecked)
            }
        })
    }

    /**
     * Sends the inUse request for vehicle mId. On body code 200 it sets the offset to 0 and
     * reloads, so the first page replaces the list and USE_CAR is written again from the new
     * statuses.
     */
    override fun onFilterApplied(mId: String, position: Int) {
        AppUtils.checkNetworkConnected(requireActivity(), true)
        showProgressDialog(requireActivity())
        val userAPIService =
            ApiClient().createService(MyGarageApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val preferences = (activity as BaseActivity).getPreferences()
        val authorization = preferences.getString("AUTHORIZATION","")
        val authorizationKey = "Bearer $authorization"

        val mInUseCall = userAPIService.inUse(nonce, timestamp, signature, authorizationKey, mId, language)
        mInUseCall.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(
                call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {

                    val responseData = response.body()
                    // Other response codes leave the list unchanged and show nothing.
                    if (responseData!!.responseCode == 200) {
                        mLoadMore.setOffset(0)
                        loadGarageList()
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }
        })
    }

    /**
     * Request code 179 sends the result to onActivityResult, which starts the Intent the sell
     * screen returns.
     */
    override fun onGarageSelected(item: GarageResponseFields, position: Int) {
        startActivityForResult(
            Intent(requireActivity(), SellCarActivity::class.java)
                .putExtra("extra_data", item), 179)
    }

    /**
     * Request code 223 opens the edit form, with the row's position, id and data; an OK result
     * reloads the list from the first page.
     */
    override fun onGarageUpdated(mId: String, mPosition: Int, mResponseData: GarageResponseFields) {
        startActivityForResult(
            Intent(requireActivity(), AddVehicleActivity::class.java)
                .putExtra("EDIT",true)
                .putExtra("POS", mPosition)
                .putExtra("vID", mId)
                .putExtra("RESPONSE", mResponseData), 223)
    }

    /**
     * Asks for confirmation and then deletes vehicle mId. Nothing happens while the switch is
     * checked, and the last vehicle is never deleted; a snackbar explains why instead.
     */
    override fun onSearchChanged(mId: String, position: Int, isLast: Boolean) {
        if (requireView().findViewById<SwitchCompat>(ViewIds.swMetalic).isChecked) return

        if (isLast) {
            SnackbarHelper.showErrorSnackbar(
                requireView().findViewById(ViewIds.flGarageRoot),
                getString(R.string.last_vehicle), 2000)
            return
        }
        // The dialog's position is fixed when it is created, so the list must not change before
        // the confirm button is pressed.
        deleteDialog = AppUtils.showSingleButtonDialog(
            requireActivity(),
            getString(R.string.delete_vehicle),
            getString(R.string.sure_to_delete),
            getString(R.string.delete),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    deleteDialog!!.dismiss()
                    AppUtils.checkNetworkConnected(requireActivity(), true)
                    showProgressDialog(requireActivity())
                    val userAPIService =
                        ApiClient().createService(MyGarageApi::class.java)
                    val nonce = RequestSigner.instance.getNonce()
                    val timestamp = RequestSigner.instance.getTimestamp()
                    val signature = RequestSigner.instance.getSignature()
                    val preferences = (activity as BaseActivity).getPreferences()
                    val authorization = preferences.getString("AUTHORIZATION","")
                    val authorizationKey = "Bearer $authorization"
                    val garageListCall =
                        userAPIService.deleteVehicle(
                            nonce, timestamp, signature, authorizationKey, mId, language)
                    garageListCall.enqueue(object : Callback<SuccessResponse> {
                        override fun onResponse(
                            call: Call<SuccessResponse>,
                            response: Response<SuccessResponse>
                        ) {
                            dismissProgressDialog()
                            if (response.isSuccessful) {
                                val breakfastSuccessResponse = response.body()
                                if (breakfastSuccessResponse!!.responseCode == 200) {
                                    // The count is taken before the row is removed: with 3 rows, 2
                                    // is stored. USE_CAR is cleared only when the list was already
                                    // empty.
                                    if (vehicleList.isNotEmpty()) {
                                        PrefsHelper.putValue(
                                            preferences,
                                            "VEHICLE_COUNT",
                                            vehicleList.size - 1
                                        )
                                    } else {
                                        PrefsHelper.putValue(preferences, "USE_CAR", "")
                                    }
                                    // removeAt and notifyItemRemoved use the same position, so the
                                    // adapter animates exactly the row that was dropped.
                                    vehicleList.removeAt(position)
                                    mMyGarageAdapter.notifyItemRemoved(position)
                                    SnackbarHelper.showPrimarySnackbar(
                                        (view ?: return).findViewById(ViewIds.flGarageRoot),
                                        breakfastSuccessResponse.responseMessage!!, 2000)
                                } else {
                                    SnackbarHelper.showErrorSnackbar(
                                        (view ?: return).findViewById(ViewIds.flGarageRoot),
                                        breakfastSuccessResponse.responseMessage!!, 2000)
                                }
                            }
                        }

                        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) { dismissProgressDialog() }
                    })
                }
            })
    }

    /**
     * startActivityForResult and onActivityResult are deprecated in the Fragment API; the
     * annotation silences that warning.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful edit, reset and loadMore restart paging. The flag is cleared right
        // after them, so only a load started synchronously inside loadMore clears the list.
        if (resultCode == Activity.RESULT_OK&&requestCode == 223) {
            isRefreshing = true
            mLoadMore.reset()
            mLoadMore.loadMore()
            isRefreshing = false
        }
        // An OK result from the sell screen launches the Intent it returned in data.
        if (requestCode == 179&&resultCode == Activity.RESULT_OK) {
            startActivity(data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
