/*
 * Shows a list of vehicle records in a RecyclerView, where each null entry becomes a loading row.
 * getItemViewType picks the row kind and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills a vehicle row with its brand, plate, status, kilometres, logo, a colour
 * swatch, a car-pooling badge and the menu icon's visibility. Tapping the menu icon opens a dialog
 * at the bottom of the screen, and its buttons send the chosen action to the GarageListener. The
 * adapter keeps the list reference it was given, so each row reads whatever that list holds when
 * it is bound or clicked.
 */
package com.jallavia.garage

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.GarageListener
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.GarageResponseFields

class GarageAdapter(
    private val context: Context,
    private val garageItems: ArrayList<Any?>,
    val communicator: GarageListener,
    private val navigable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the row-kind codes that getItemViewType returns and onCreateViewHolder compares: 0
     * is a vehicle row and 1 is a loading row.
     */
    private var itemViewType = 0
    private val loadingViewType = 1

    /**
     * The count includes null entries, so each loading row uses a position of its own.
     */
    override fun getItemCount(): Int {
        return this.garageItems.size
    }

    // A null entry stands for the loading row
    override fun getItemViewType(position: Int): Int {
        return if (this.garageItems.get(position) == null) this.loadingViewType else this.itemViewType
    }

    /**
     * Only GarageViewHolder rows are filled, and loading rows stay as inflated. An entry of the
     * vehicle kind must be a GarageResponseFields, or the cast throws. Child views are looked up
     * by id on every bind.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is GarageViewHolder) {
            val garageResponseFields = this.garageItems.get(i) as GarageResponseFields
            viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName)
                .setText(garageResponseFields.vVehicleBrandName)
            // The plate line is the lbl_plate_no string, a single space and the plate number.
            viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.textModelName)
                .setText(this.context.getString(R.string.lbl_plate_no) + " " + garageResponseFields.vVehiclePlateNo)
            viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.textStatus)
                .setText(garageResponseFields.tiVehicleStatus)
            viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.textKM)
                .setText(garageResponseFields.vKms)
            ImageLoader.with(viewHolder.itemView.getContext()).load(garageResponseFields.vVehicleBrandLogo).into(viewHolder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarProfile))
            // The border view's background must be a GradientDrawable for the cast to succeed, and
            // its fill colour is set in place.
            val findViewById = viewHolder.itemView.findViewById<View>(ViewIds.viewBorder)
            val gradientDrawable = findViewById.getBackground() as GradientDrawable
            // The comparison ignores case, so "#FFFFFF" and "#ffffff" both take this branch. Such
            // a swatch is sized to 51 by 51 dp and filled with colorGray1 instead of white.
            if (garageResponseFields.vVehicleColorCode.equals("#ffffff", ignoreCase = true)) {
                val layoutParams = FrameLayout.LayoutParams(
                    AppUtils.dpToPx(51),
                    AppUtils.dpToPx(51)
                )
                findViewById.setLayoutParams(layoutParams)
                gradientDrawable.setColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorGray1))
            } else {
                // A code that Color.parseColor cannot parse, such as an empty, missing or
                // malformed one, gets the colorGray1 fill.
                try {
                    gradientDrawable.setColor(Color.parseColor(garageResponseFields.vVehicleColorCode))
                } catch (e: Exception) {
                    gradientDrawable.setColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorGray1))
                }
            }
            val imageView = viewHolder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarOwner)
            // The badge is VISIBLE only when tiCarPooling is exactly 1. Null, 0 or any other value
            // removes it with GONE.
            val tiCarPooling: Int? = garageResponseFields.tiCarPooling
            imageView.setVisibility(if (tiCarPooling == null || tiCarPooling != 1) View.GONE else View.VISIBLE)
            // Inside UserProfileActivityNwq the menu icon becomes View.INVISIBLE, which keeps
            // its space, rather than GONE.
            if (this.context is UserProfileActivityNwq) {
                viewHolder.itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                    .setVisibility(View.INVISIBLE)
            } else {
                viewHolder.itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                    .setVisibility(View.VISIBLE)
            }
            // This check runs after the context check and sets the same icon, so navigable decides
            // what is finally shown: true shows it and false makes it INVISIBLE.
            if (this.navigable) {
                viewHolder.itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                    .setVisibility(View.VISIBLE)
            } else {
                viewHolder.itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                    .setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Any viewType other than 0 gets the loading layout. Both layouts are inflated without
     * attaching, because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == this.itemViewType) {
            return GarageViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_mygarage, parent, false)
            )
        }
        return ItemViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_loading, parent, false)
        )
    }

    /**
     * The click listener is set once, when the holder is created. The dialog's buttons call
     * getAdapterPosition when they are tapped, so they act on whatever entry is at that position
     * then.
     */
    inner class GarageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A new content view and a new Dialog are built on each tap, with no
                        // parent for the inflated layout.
                        val inflate = View.inflate(
                            this@GarageAdapter.context,
                            R.layout.dialog_context_menu,
                            null
                        )
                        val dialog = Dialog(this@GarageAdapter.context)
                        dialog.setContentView(inflate)
                        // The sheet spans the full width at its content height.
                        dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The window attributes are read, given bottom gravity and written back,
                        // so the sheet sits on the bottom edge.
                        val wmlp = dialog.getWindow()!!.getAttributes()
                        wmlp.gravity = Gravity.BOTTOM
                        dialog.getWindow()!!.setAttributes(wmlp)
                        // Each action notifies the listener and closes the dialog.
                        dialog.findViewById<AppCompatButton>(ViewIds.btnSellCar)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // Selling passes the whole record and its position to
                                    // onGarageSelected.
                                    this@GarageAdapter.communicator.onGarageSelected(
                                        this@GarageAdapter.garageItems.get(
                                            this@GarageViewHolder.getAdapterPosition()
                                        ) as GarageResponseFields, this@GarageViewHolder.getAdapterPosition()
                                    )
                                    dialog.dismiss()
                                }
                            })
                        dialog.findViewById<AppCompatButton>(ViewIds.btnDeleteVehicle)
                            .setOnClickListener(object : View.OnClickListener {
                                // The last-vehicle flag counts non-null entries. For example, a
                                // list of [vehicle, null] counts 1 and gives true, while [vehicle,
                                // vehicle, null] counts 2 and gives false.
                                override fun onClick(view2: View) {
                                    // Deleting reports the vehicle id as a string, the row
                                    // position and whether it is the last vehicle through onSearchChanged.
                                    this@GarageAdapter.communicator.onSearchChanged(
                                        java.lang.String.valueOf(
                                            (this@GarageAdapter.garageItems.get(
                                                this@GarageViewHolder.getAdapterPosition()
                                            ) as GarageResponseFields).iVehicleId
                                        ), this@GarageViewHolder.getAdapterPosition(), this@GarageAdapter.garageItems.count { it != null } <= 1
                                    )
                                    dialog.dismiss()
                                }
                            })
                        dialog.findViewById<AppCompatButton>(ViewIds.btnMarkInUse)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view2: View) {
                                    // Marking a vehicle in use passes its id as a string and its
                                    // position to onFilterApplied.
                                    this@GarageAdapter.communicator.onFilterApplied(
                                        java.lang.String.valueOf(
                                            (this@GarageAdapter.garageItems.get(
                                                this@GarageViewHolder.getAdapterPosition()
                                            ) as GarageResponseFields).iVehicleId
                                        ), this@GarageViewHolder.getAdapterPosition()
                                    )
                                    dialog.dismiss()
                                }
                            })
                        dialog.findViewById<AppCompatButton>(ViewIds.btnUpdateVehicleDetails)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view2: View) {
                                    // Updating passes the id string, the position and the full
                                    // record to onGarageUpdated.
                                    this@GarageAdapter.communicator.onGarageUpdated(
                                        java.lang.String.valueOf(
                                            (this@GarageAdapter.garageItems.get(
                                                this@GarageViewHolder.getAdapterPosition()
                                            ) as GarageResponseFields).iVehicleId
                                        ), this@GarageViewHolder.getAdapterPosition(),
                                        this@GarageAdapter.garageItems.get(
                                            this@GarageViewHolder.getAdapterPosition()
                                        ) as GarageResponseFields
                                    )
                                    dialog.dismiss()
                                }
                            })
                        dialog.findViewById<AppCompatButton>(ViewIds.btnCancelDialog)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // Cancel only closes the dialog and tells the listener
                                    // nothing.
                                    dialog.dismiss()
                                }
                            })
                        // A fully transparent window background, so only the inflated layout's own
                        // background is drawn.
                        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // The dialog is shown only after every button has its listener.
                        dialog.show()
                    }
                })
        }
    }
}
