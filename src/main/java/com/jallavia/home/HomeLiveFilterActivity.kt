/*
 * Shows a vehicle-type filter screen and returns the chosen type ids to the activity that launched
 * it. On create it reads the previously chosen ids from the launching intent. It then fetches the
 * vehicle types from the server and inflates one checkbox row per type into llAddFilter,
 * pre-checking rows whose id appears in that incoming string. Checking or unchecking a row adds or
 * removes a tag in tagLayout, and crossing out a tag unchecks the matching row, so rows and tags
 * stay in step. Save packs the checked ids into the result intent, while Reset returns empty
 * lists.
 */
package com.jallavia.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import co.lujun.androidtagview.TagView
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.VehicleInfoApi
import com.network.model.VehicleInfoListResponse
import com.network.model.VehicleTypeResponseFields
import kotlinx.android.synthetic.main.home_live_filter.*
import kotlinx.android.synthetic.main.item_live_filter.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeLiveFilterActivity : BaseActivity() {
    /**
     * Raw string from the launching intent; if the extra is absent, toString() on null yields
     * "null", which the parsing in addFilterViews reduces to ["null"] and so matches no id.
     */
    private var selectedFilterIds: String = ""

    /**
     * False means the next tap on vehicleTypeTxt shows the row list; each tap flips it.
     */
    private var expanded = false
    private val vehicleTypeModels = ArrayList<FilterModel>()
    private val serviceTypeModels = ArrayList<FilterModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_live_filter)

        setToolbarTitle(getString(R.string.lbl_filter), true, true)

        initViews()
    }


    /**
     * Links a display name and id to its inflated row; view stays null until addFilterViews
     * assigns it, and Save and the tag-cross handlers dereference it with !!.
     */
    data class FilterModel(
        val name: String,
        val iVehicleTypeId: Long? = null,
        var view: View? = null
    )

    private fun initViews() {
        selectedFilterIds = intent.getStringExtra("select_filter_id").toString()
        intent.getStringExtra("select_filter_service_id").toString()
        /**
         * Cleared before the fetch so the list holds only types added by this response.
         */
        vehicleTypeModels.clear()
        vehicleTypeTxt.setOnClickListener {
            try {
                if (!expanded) {
                    llAddFilter.visibility = View.VISIBLE
                    expanded = true
                    // The arrow drawable is swapped along with visibility so the header shows the
                    // current state.
                    vehicleTypeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_new_post_down_arrow, 0)
                } else {
                    llAddFilter.visibility = View.GONE
                    expanded = false
                    vehicleTypeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_new_post_up_arrow, 0)
                }
            }
            catch (e:Throwable){
                e.printStackTrace()
            }
        }
        serviceTypeTxt.setOnClickListener {
            try {
                // NoOp
            }
            catch (e:Throwable){
                e.printStackTrace()
            }
        }
        try {
            // The request is asynchronous, so rows appear only after the response; a Save tapped
            // before then returns two empty lists.
            fetchVehicleTypes()
        }
        catch (e:Throwable){
            e.printStackTrace()
        }
        btnSave.setOnClickListener {
            try {
                // Row order follows the server's order, and an id is taken only when its row's
                // checkbox is ticked at the moment of the tap.
                val checkedVehicleTypeIds: ArrayList<Long> = ArrayList()
                for (vehicleTypeModel in vehicleTypeModels) {
                    if (vehicleTypeModel.view!!.cbVehicleType.isChecked) checkedVehicleTypeIds.add(vehicleTypeModel.iVehicleTypeId!!)
                }
                val checkedServiceTypeIds: ArrayList<Long> = ArrayList()
                for (vehicleTypeModel in serviceTypeModels) {
                    // Service rows are looked up by the cbServiceType id rather than the synthetic
                    // property used for vehicle rows.
                    if (vehicleTypeModel.view!!.findViewById<AppCompatCheckBox>(R.id.cbServiceType).isChecked) checkedServiceTypeIds.add(vehicleTypeModel.iVehicleTypeId!!)
                }
                val returnIntent = Intent()
                returnIntent.putExtra("filterId", checkedVehicleTypeIds)
                returnIntent.putExtra("filterServiceId", checkedServiceTypeIds)


                setResult(RESULT_OK, returnIntent)
                finish()
            }
            catch (e:Throwable)
            {
                e.printStackTrace()
            }

        }
        /**
         * Ignores the current checks and returns the same two extras as Save, both empty, with
         * RESULT_OK, so the caller handles both buttons the same way.
         */
        btnReset.setOnClickListener {
            try {
                val checkedVehicleTypeIds: ArrayList<Long> = ArrayList()
                val checkedServiceTypeIds: ArrayList<Long> = ArrayList()
                val returnIntent = Intent()
                returnIntent.putExtra("filterId", checkedVehicleTypeIds)
                returnIntent.putExtra("filterServiceId", checkedServiceTypeIds)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
            catch (e:Throwable)
            {
                e.printStackTrace()
            }

        }
        tagLayoutService.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagCrossClick(position: Int) {
                for (vehicleTypeModel in serviceTypeModels) {
                    // Matches rows by name, not id, so every row sharing the tag's text is
                    // unchecked. Setting isChecked in code does not fire the row's
                    // OnClickListener, so the tag is removed explicitly below.
                    if (vehicleTypeModel.name == tagLayoutService.getTagText(position)) vehicleTypeModel.view!!.findViewById<AppCompatCheckBox>(R.id.cbServiceType).isChecked=false
                }
                tagLayoutService.removeTag(position)
                // The header label stays hidden while any tag is shown and reappears once the last
                // tag is removed.
                if (tagLayoutService.getTags().isNotEmpty()) {
                    serviceTypeTxt.visibility = View.GONE
                }
                else {
                    serviceTypeTxt.visibility = View.VISIBLE
                }
            }

            override fun onTagClick(position: Int, text: String) {
            }

            override fun onTagLongClick(position: Int, text: String) {
            }

            override fun onSelectedTagDrag(position: Int, text: String) {
            }

        })
        tagLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagCrossClick(position: Int) {
                for (vehicleTypeModel in vehicleTypeModels) {
                    // Same name-based match as the service handler, applied to vehicle rows.
                    if (vehicleTypeModel.name == tagLayout.getTagText(position)) vehicleTypeModel.view!!.cbVehicleType.isChecked=false
                }
                tagLayout.removeTag(position)
                if (tagLayout.getTags().isNotEmpty()) {
                    vehicleTypeTxt.visibility = View.GONE
                }
                else {
                    vehicleTypeTxt.visibility = View.VISIBLE
                }
            }

            override fun onTagClick(position: Int, text: String) {
            }

            override fun onTagLongClick(position: Int, text: String) {
            }

            override fun onSelectedTagDrag(position: Int, text: String) {
            }

        })
    }

    fun fetchVehicleTypes() {
        AppUtils.checkNetworkConnected(this, true)
        // Signed with a nonce, timestamp and signature from RequestSigner plus the language.
        // Retrofit delivers these callbacks on the main thread, so views can be touched directly.
        // A failure is only logged, leaving the list empty.
        ApiClient().createService(VehicleInfoApi::class.java).vehicleInfoTypesGet(RequestSigner.instance.getNonce(),RequestSigner.instance.getTimestamp(),RequestSigner.instance.getSignature(), getLanguage()).enqueue(object : Callback<VehicleInfoListResponse> {
            override fun onFailure(call: Call<VehicleInfoListResponse>, t: Throwable?) {
                t?.printStackTrace()
            }

            override fun onResponse(call: Call<VehicleInfoListResponse>, response: Response<VehicleInfoListResponse>) {
                if (response.isSuccessful) {
                    val listResponse = response.body()
                    // responseCode in the body must be 200 as well as the HTTP status being
                    // successful.
                    if (listResponse?.responseCode == 200) {
                        (listResponse.responseData?.vehicleTypes as? ArrayList<VehicleTypeResponseFields>)?.forEach { vehicleTypeResponseFields ->
                            vehicleTypeModels.add(
                                    FilterModel(
                                            vehicleTypeResponseFields.vVehicleName!!,
                                            vehicleTypeResponseFields.iVehicleTypeId
                                    )
                            )
                        }
                        // Runs only after every model from this response has been added, so rows
                        // are built in one pass.
                        addFilterViews()
                    }
                }
            }
        })
    }

    /**
     * Mirrors one row's checkbox into tagLayout after each user tap; by the time onClick runs, the
     * checkbox has already toggled, so isChecked is the new state.
     */
    private class FilterItemClickListener(private val filterView: View, private val activity: HomeLiveFilterActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            Log.e("addDynamicFilter","addDynamicFilter: ${view?.tag}")
            if (filterView.cbVehicleType.isChecked)
            {
                activity.tagLayout.addTag(filterView.txtVehicleType.text.toString())
            }
            else {
                // Walks indices from last to first so removing a tag doesn't shift the ones still
                // to visit; for tags [A, B, A], unchecking A removes index 2 and then index 0.
                activity.tagLayout.tags.withIndex().reversed().forEach { (index, s) ->
                    if (s == filterView.txtVehicleType.text.toString()){
                        activity.tagLayout.removeTag(index)
                    }

                }
            }
            if (activity.tagLayout.getTags().isNotEmpty()) {
                activity.vehicleTypeTxt.visibility = View.GONE
            }
            else {
                activity.vehicleTypeTxt.visibility = View.VISIBLE
            }
        }
    }

    private fun addFilterViews() {
        // One row per model; the checkbox tag holds the model's list index.
        vehicleTypeModels.forEachIndexed { index, vehicle ->
            val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            @SuppressLint("InflateParams") val filterView = layoutInflater.inflate(R.layout.item_live_filter, null)
            filterView.txtVehicleType.text = vehicle.name
            filterView.cbVehicleType.tag = index
            // Strips brackets and whitespace, then splits on commas: "[3, 7]" becomes "3,7" and
            // then ["3","7"], so the row whose id is 7 is checked. dropLastWhile discards trailing
            // empty pieces, as from "3,".
            if (selectedFilterIds.toString() != "[]") {
                var filterId = selectedFilterIds.toString()
                filterId = filterId.replace("\\[".toRegex(), "")
                filterId = filterId.replace("\\]".toRegex(), "")
                filterId = filterId.replace("\\s".toRegex(), "")
                val listString: Array<String> = filterId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                LogUtils.logError("listString", listString.toString())
                for (x in listString) {
                    if (x == vehicle.iVehicleTypeId!!.toString()) {
                        filterView.cbVehicleType.isChecked = true
                    }
                }
            }
            // Rows pre-checked above need their tag added here, because setting isChecked in code
            // does not run FilterItemClickListener.
            if (filterView.cbVehicleType.isChecked)
            {
                tagLayout.addTag(filterView.txtVehicleType.text.toString())
            }
            filterView.cbVehicleType.setOnClickListener(FilterItemClickListener(filterView,this))
            // Kept so Save and the tag-cross handler can read and uncheck this row later.
            vehicle.view = filterView
            llAddFilter.addView(filterView)
        }
    }
}
