/*
 * Runs the vehicle-details step of a sale: it shows spinners for car and body types, a horizontal
 * strip of colour swatches with scroll arrows, and text fields for mileage, engine and plate. On
 * Next, the values are written into the host's sellCarDetails and the host is asked to open
 * "gallery". The order of setup is newInstance arguments, then onAttach (which sets the listener),
 * then bindVehicleInfo (which fills the lists), then onViewCreated (which wires the views to those
 * lists). colorHex is shared state: the picker dialog writes it, and both swatch binding and the
 * Next handler read it. When the fragment is not a car sale, only the description is collected.
 */
package com.jallavia.ads.sell

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallavia.R
import com.jallavia.ads.SellCarActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.utils.SnackbarHelper
import com.google.android.material.textfield.TextInputEditText
import com.network.model.VehicleAdsColorResponseFields
import com.network.model.VehicleInfoAdsResponseFields
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

/**
 * A garage launch pre-fills the colour, plate and engine fields from listener.garageResponse and
 * locks the colour and plate.
 */
class AdditionalFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach; the Next handler and the garage pre-fill read it.
     */
    private var listener: SaleInfoCallback? = null
    private var isCarSell = false
    private var isFromGarage = false
    /**
     * Holds the picker's hex code without a leading '#'; an empty string means no custom colour
     * has been confirmed.
     */
    private var colorHex = ""
    private val carTypes = ArrayList<String>()
    private val bodyTypes = ArrayList<String>()
    /**
     * vehicleColors and colorCodes are parallel lists, so index i in one matches index i in the
     * other; the garage preselect loop depends on this.
     */
    private val vehicleColors = ArrayList<VehicleAdsColorResponseFields>()
    private val colorCodes = ArrayList<String>()
    /**
     * Receives the same colorCodes list object, so codes added later by bindVehicleInfo are
     * visible once the recycler binds.
     */
    private val colorAdapter = ColorAdapter(colorCodes)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The keys must match those written in newInstance; a missing key reads as false.
            isCarSell = it.getBoolean("is_car_Sell")
            isFromGarage = it.getBoolean("is_from_garage")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_additional, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In the non-car flow, the spinners and colour strip are never set up, and their container
        // is hidden.
        if (isCarSell) {
            setupSpinners()
            setupColorRecycler()
        } else {
            view.findViewById<LinearLayout>(R.id.llCarDetails).visibility = View.GONE
        }

        view.findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            if (isCarSell) {
                // An empty string from validateInputs means every check passed.
                if (validateInputs().isEmpty()) {
                    // If listener is null, nothing is written and the navigation below is skipped
                    // as well.
                    listener?.sellCarDetails?.apply {
                        carType = view.findViewById<AppCompatSpinner>(R.id.spinnerCarType).selectedItem as String
                        bodyType = view.findViewById<AppCompatSpinner>(R.id.spinnerBodyType).selectedItem as String
                        colorCode = (view.findViewById<RecyclerView>(R.id.recyclerColorItems).adapter as ColorAdapter).getSelectedColor()
                        isMetalic = view.findViewById<SwitchCompat>(R.id.swMetalic).isChecked
                        mileage = view.findViewById<TextInputEditText>(R.id.etMileage).getTrimText()
                        engineVolume = view.findViewById<TextInputEditText>(R.id.etEngineVolume).getTrimText()
                        enginePower = view.findViewById<TextInputEditText>(R.id.etEnginePower).getTrimText()
                        vehicleId = view.findViewById<TextInputEditText>(R.id.etVehicleId).getTrimText()
                        // Adds the '#' prefix for the host, so a picked "FF3366CC" is stored as
                        // "#FF3366CC"; with no custom colour the field is set to empty.
                        vechicleColorCode = if (colorHex.isEmpty()) "" else "#$colorHex"
                        carDescription = view.findViewById<TextInputEditText>(R.id.etAdditionalDesc).getTrimText()
                    }
                    listener?.let { it.openFragment("gallery") }
                } else {
                    // Validation runs a second time here only to get the message text for the
                    // snackbar.
                    SnackbarHelper.showErrorSnackbar(
                        view.findViewById<ScrollView>(R.id.scrollView),
                        validateInputs(),
                        2000
                    )
                }
            } else {
                // Only the description is collected when not selling a car
                (activity as SellCarActivity).sellCarDetails.carDescription =
                    view.findViewById<TextInputEditText>(R.id.etAdditionalDesc).getTrimText()
                // This path fails with an exception if the host detached and the listener was
                // cleared.
                listener!!.openFragment("gallery")
            }
        }
    }

    /**
     * Returns the message for the first empty field, checking mileage, then engine volume, then
     * engine power. If the view is gone, each safe call yields null, which is not true, so the
     * result is "".
     */
    private fun validateInputs(): String {
        return when {
            view?.findViewById<TextInputEditText>(R.id.etMileage)?.let { it.getTrimText() }?.isEmpty() == true ->
                getString(R.string.alert_mileage)

            view?.findViewById<TextInputEditText>(R.id.etEngineVolume)?.let { it.getTrimText() }?.isEmpty() == true ->
                getString(R.string.alert_engine_volume)

            view?.findViewById<TextInputEditText>(R.id.etEnginePower)?.let { it.getTrimText() }?.isEmpty() == true ->
                getString(R.string.alert_engine_power)

            // The description is required only when isCarSell is false.
            view?.findViewById<TextInputEditText>(R.id.etAdditionalDesc)?.let { it.getTrimText() }?.isEmpty() == true && !isCarSell ->
                getString(R.string.alert_additional_desc)

            else -> ""
        }
    }

    private fun setupColorRecycler() {
        requireView().apply {
            // Updates the arrow icons and their clickability after each scroll. Reaching the first
            // item fully visible dims the left arrow, and reaching the last item dims the right
            // arrow. When every item fits on screen, the first branch wins.
            findViewById<RecyclerView>(R.id.recyclerColorItems).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 5
                    when {
                        layoutManager.findFirstCompletelyVisibleItemPosition() == 0 -> {
                            findViewById<AppCompatImageView>(R.id.imgLeft).setImageResource(R.drawable.angle_left_small)
                            findViewById<AppCompatImageView>(R.id.imgLeft).isClickable = false
                            findViewById<AppCompatImageView>(R.id.imgRight).setImageResource(R.drawable.angle_right)
                            findViewById<AppCompatImageView>(R.id.imgRight).isClickable = true
                        }
                        // With 10 colour codes, this matches when position 9 is fully visible.
                        layoutManager.findLastCompletelyVisibleItemPosition() == colorCodes.size - 1 -> {
                            findViewById<AppCompatImageView>(R.id.imgRight).setImageResource(R.drawable.angle_gray_right)
                            findViewById<AppCompatImageView>(R.id.imgRight).isClickable = false
                            findViewById<AppCompatImageView>(R.id.imgLeft).setImageResource(R.drawable.angle_black_left)
                            findViewById<AppCompatImageView>(R.id.imgLeft).isClickable = true
                        }
                        else -> {
                            findViewById<AppCompatImageView>(R.id.imgLeft).setImageResource(R.drawable.angle_black_left)
                            findViewById<AppCompatImageView>(R.id.imgLeft).isClickable = true
                            findViewById<AppCompatImageView>(R.id.imgRight).setImageResource(R.drawable.angle_right)
                            findViewById<AppCompatImageView>(R.id.imgRight).isClickable = true
                        }
                    }
                }
            })

            // Scrolls one item past the last visible one; for example, last visible 4 scrolls to
            // 5.
            findViewById<AppCompatImageView>(R.id.imgRight).setOnClickListener {
                findViewById<RecyclerView>(R.id.recyclerColorItems).smoothScrollToPosition(
                    (findViewById<RecyclerView>(R.id.recyclerColorItems).layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                )
            }
            // Scrolls one item before the first visible one, clamped at 0; for example, first
            // visible 0 gives -1, which becomes 0.
            findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener {
                findViewById<RecyclerView>(R.id.recyclerColorItems).smoothScrollToPosition(
                    ((findViewById<RecyclerView>(R.id.recyclerColorItems).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() -1).coerceAtLeast(0)
                )
            }
            // The scroll listener and the arrow handlers cast to LinearLayoutManager, and that
            // cast holds because the manager is set here.
            findViewById<RecyclerView>(R.id.recyclerColorItems).apply {
                layoutManager = LinearLayoutManager(this@AdditionalFragment.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = colorAdapter
            }
            if (isFromGarage) {
                // Compares each colour code with the garage colour. Every match selects its index,
                // so with duplicates the last match wins. The index is a valid adapter position
                // because colorCodes mirrors vehicleColors.
                vehicleColors.forEachIndexed { i, it ->
                    if (it.vVehicleColorCode.equals(listener!!.garageResponse.vVehicleColorCode)) {
                        try {
                            (findViewById<RecyclerView>(R.id.recyclerColorItems).adapter as ColorAdapter).selectColor(i)
                            findViewById<RecyclerView>(R.id.recyclerColorItems).adapter!!.notifyDataSetChanged()
                            // lockSelection blocks swatch clicks, but position 0 still opens the
                            // picker because that check comes before the lock in the click
                            // handler.
                            findViewById<RecyclerView>(R.id.recyclerColorItems).isEnabled = false
                            (findViewById<RecyclerView>(R.id.recyclerColorItems).adapter as ColorAdapter).lockSelection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                findViewById<TextInputEditText>(R.id.etVehicleId).setText(listener!!.garageResponse.vVehiclePlateNo)
                findViewById<TextInputEditText>(R.id.etVehicleId).isEnabled = false
                findViewById<TextInputEditText>(R.id.etVehicleId).isFocusable = false

                // Mileage is numeric in the response, so it is converted to text for the field.
                findViewById<TextInputEditText>(R.id.etMileage).setText(listener!!.garageResponse.fMileage.toString())
                findViewById<TextInputEditText>(R.id.etEngineVolume).setText(listener!!.garageResponse.vEngineVolume)
                findViewById<TextInputEditText>(R.id.etEnginePower).setText(listener!!.garageResponse.vEnginePower)
                findViewById<TextInputEditText>(R.id.etAdditionalDesc).setText(listener!!.garageResponse.txDescription)
                // The switch is checked only when tiMetallic converts to 1; a null value leaves it
                // unchecked.
                findViewById<SwitchCompat>(R.id.swMetalic).isChecked = listener!!.garageResponse.tiMetallic?.toInt() == 1

            }
        }
    }

    /**
     * Both spinners share the same row layout and take their items from the lists filled by
     * bindVehicleInfo.
     */
    private fun setupSpinners() {
        requireContext().let { context ->
            ArrayAdapter(context, R.layout.item_spinner, carTypes).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }.also {
                requireView().findViewById<AppCompatSpinner>(R.id.spinnerCarType).adapter = it
            }

            ArrayAdapter(context, R.layout.item_spinner, bodyTypes).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }.also {
                requireView().findViewById<AppCompatSpinner>(R.id.spinnerBodyType).adapter = it
            }
        }
    }

    /**
     * Called from swatch 0. Confirm stores the hex and shows that swatch's outer ring. Cancel
     * hides the ring only if no colour was confirmed before, so an earlier choice survives a
     * cancelled reopen.
     */
    fun showColorPicker(viewOuter: View) {
        ColorPickerDialog.Builder(requireActivity(), 4)
            .setTitle(getString(R.string.app_name))
            .setPreferenceName("MyColorPickerDialog")
            .setPositiveButton(getString(R.string.confirm),
                object : ColorEnvelopeListener {
                    override fun onColorSelected(envelope: ColorEnvelope, fromUser: Boolean) {
                        colorHex = envelope.hexCode
                        viewOuter.visibility = View.VISIBLE
                    }
                })
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dialogInterface, i ->
                if (colorHex.isEmpty()) viewOuter.visibility = View.INVISIBLE
                dialogInterface.dismiss()
            }
            .attachAlphaSlideBar(true)
            .attachBrightnessSlideBar(true)
            .show()
    }

    /**
     * Declared inner so it can call showColorPicker, read colorHex and use requireView from the
     * fragment.
     */
    inner class ColorAdapter(private val colors: ArrayList<String>) :
        RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

        /**
         * Starts at 1 because position 0 is the picker slot, so the first real swatch is
         * preselected.
         */
        private var selectedPosition = 1
        private var isColorLocked = false

        /**
         * Returns a code from the list only; a custom picker colour travels separately through
         * colorHex.
         */
        fun getSelectedColor(): String {
            return colors[selectedPosition]
        }

        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // Position 0 always opens the picker, even when locked. Other positions move
                    // the selection and rebind every row so the ring and tick follow the
                    // selection.
                    if (adapterPosition == 0) {
                        val viewOuter=itemView.findViewById<View>(R.id.viewOuter)
                        showColorPicker(viewOuter)
                    } else if (!isColorLocked) { // Prevent clicks when locked
                        selectedPosition = adapterPosition
                        notifyDataSetChanged()
                    }
                }
            }
        }
        fun lockSelection() {
            isColorLocked = true
        }
        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            try {
                // The first item opens the custom colour picker
                if (position == 0)
                {
                    holder.itemView.findViewById<View>(R.id.viewInner).setBackgroundResource(R.drawable.color_ring_vehicle)
                    // The outer ring of the picker slot shows while a colour confirmed in the
                    // dialog is kept; Cancel keeps it too.
                    holder.itemView.findViewById<View>(R.id.viewOuter).visibility= if (colorHex.isEmpty()) View.INVISIBLE else View.VISIBLE
                }
                else
                {
                    (holder.itemView.findViewById<View>(R.id.viewInner).background as GradientDrawable).setColor(
                        Color.parseColor(colors[position])
                    )

                    if (position == selectedPosition) {
                        holder.itemView.findViewById<View>(R.id.viewOuter).visibility= View.VISIBLE
                        holder.itemView.findViewById<AppCompatImageView>(R.id.imgTick).visibility= View.VISIBLE
                    } else
                    {
                        holder.itemView.findViewById<View>(R.id.viewOuter).visibility= View.INVISIBLE
                        holder.itemView.findViewById<AppCompatImageView>(R.id.imgTick).visibility= View.INVISIBLE

                    }
                }
                // Each holder is kept out of the recycling pool, so a bound swatch view is not
                // reused for another position.
                holder.setIsRecyclable(false)
            } catch (e:Throwable)
            {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int = colors.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder =
            ColorViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_color, parent, false)
            )

        /**
         * Used for the garage preselect; it refreshes all rows and scrolls so the chosen swatch is
         * on screen.
         */
        fun selectColor(i: Int) {
            selectedPosition = i
            notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.recyclerColorItems).scrollToPosition(i)
        }

    }

    /**
     * Appends to the lists rather than replacing them, so a second call duplicates entries. It
     * throws if the response lists or any colour code are null. It must run before onViewCreated,
     * which builds the spinners and garage preselect from these lists.
     */
    fun bindVehicleInfo(item: VehicleInfoAdsResponseFields) {
        carTypes.addAll(item.carTypes!!)
        bodyTypes.addAll(item.bodyTypes!!)
        vehicleColors.addAll(item.vehicleColors!!)
        item.vehicleColors!!.forEach {
            colorCodes.add(it.vVehicleColorCode!!)
        }
    }

    /**
     * The host context must implement SaleInfoCallback; otherwise attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SaleInfoCallback
            ?: throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Stores both flags as arguments, which onCreate reads back under the same keys.
         */
        fun newInstance(isCarSell: Boolean, isFromGarage: Boolean) =
            AdditionalFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("is_car_Sell", isCarSell)
                    putBoolean("is_from_garage", isFromGarage)
                }
            }
    }
}
