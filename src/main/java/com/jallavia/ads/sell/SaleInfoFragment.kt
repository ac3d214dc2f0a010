/*
 * Collects the price, currency, remarks, service book flag, original location and contact
 * visibility for an ad. It writes them into the host's SellModel and asks the host to open the
 * next step. The host is the attached context, which must implement SaleInfoCallback. The location
 * comes from a PlacePicker launched with request code 1. Its LatLng is kept in latLngLocation and
 * must be set before the form passes validation.
 */
package com.jallavia.ads.sell

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jallavia.R
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.utils.SnackbarHelper
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.fragment_sale_info.*

class SaleInfoFragment : Fragment(), View.OnClickListener {


    private var host: SaleInfoCallback? = null
    private var isSellCar = false
    // Set only from a PlacePicker result. validateForm checks isInitialized before onClick reads
    // it.
    private lateinit var latLngLocation: LatLng

    companion object {

        fun newInstance(isCarSell: Boolean): SaleInfoFragment {
            val fragment = SaleInfoFragment()
            val args = Bundle()
            args.putBoolean("is_car_Sell", isCarSell)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument leaves this false, which hides the service book row in
            // onViewCreated.
            isSellCar = it.getBoolean("is_car_Sell")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sale_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isSellCar) {
            llSericeBook.visibility = View.GONE
        }

        AppUtils.clearSpinnerPadding(spinnerPrice)
        etLocation.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the PlacePicker launch in onClick. The place name fills the text
        // field and the coordinates are kept separately.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val place = PlacePicker.getPlace(context, data)
            latLngLocation = place.latLng
            etLocation.setText(place.name)


        }
    }

    /**
     * Gives a callback to the host after attach with parent.
     *
     * @param context
     * @throws RuntimeException
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that does not implement SaleInfoCallback fails attachment at once, so later
        // host calls can rely on the interface.
        if (context is SaleInfoCallback) {
            host = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    /**
     * Method helps to clear some resources.
     */
    override fun onDetach() {
        super.onDetach()
        // Cleared so that the fragment holds no reference to the activity once detached. onClick
        // checks for null before using it.
        host = null
    }

    private fun validateForm(): String {
        if (etPrice.getTrimText().isEmpty() || etPrice.getTrimText().toDoubleOrNull() == null)
            return getString(R.string.alert_price)
       else if (etLocation.getTrimText().isEmpty() || !::latLngLocation.isInitialized)
            return getString(R.string.alert_original_location)
        else
            return ""
    }

    /**
     * Invoke when click any this like view or btn.
     *
     * @param v View
     */
    override fun onClick(v: View?) {
        if (v == btnNext) {
            if (validateForm().isNotEmpty())
                SnackbarHelper.showErrorSnackbar(scrollView, validateForm(), 2000)
            else {
                if (host != null) {
                    val sellModel = host!!.sellCarDetails
                    sellModel.price = etPrice.getTrimText().toDouble()
                    // Spinner position 1 maps to RUB, and every other position, including 0, maps
                    // to EUR.
                    sellModel.priceCurrency = if (spinnerPrice.selectedItemPosition == 1) "RUB" else "EUR"
                    sellModel.priceRemark = etPriceRemarks.getTrimText()
                    sellModel.serviceBook = swServiceBook.isChecked
                    sellModel.originalLocation = etLocation.getTrimText()
                    sellModel.locLatitude = latLngLocation.latitude
                    sellModel.locLongitude = latLngLocation.longitude
                    sellModel.showEmail = swEmail.isChecked
                    sellModel.showPhone = swPhone.isChecked
                    host!!.openFragment("last_fragment")
                }
            }
        } else if (v == etLocation){
            startActivityForResult(PlacePicker.IntentBuilder().build(activity), 1)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
