/*
 * Shows offers in a RecyclerView, where a null list entry becomes a loading row and any other
 * entry is cast to OfferResponseField and bound into a swipeable offer row. getItemViewType picks
 * the row kind from nullness, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the texts, image and click actions. When isDeleteVisible is true, rows
 * can be swiped to reveal a delete control that reports to OfferDeleteListener. Otherwise swiping
 * is off and tapping a row opens its details. The openedLayout field is shared by all rows, so
 * swiping one row closes the row swiped before it.
 */
package com.jallavia.business

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.QueryType
import com.jallavia.utils.longOrDefault
import com.daimajia.swipe.SwipeLayout
import com.network.model.OfferResponseField

/**
 * Every non-null element of offerItems must be an OfferResponseField, or the cast in
 * onBindViewHolder throws ClassCastException; null elements render as loading rows.
 */
class OfferAdapter(
    private val activity: Activity,
    private val offerItems: ArrayList<Any?>,
    private val isDeleteVisible: Boolean = false,
    val onDeleteOfferListener: OfferDeleteListener? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val offerViewType = 0

    private val loadingViewType = 1

    /**
     * Holds the last row whose swipe began to open; it stays null until the first swipe and is
     * shared across every bound row.
     */
    private var openedLayout: SwipeLayout? = null

    override fun getItemViewType(position: Int): Int {
        // Null is the only signal for a loading row, so the nullness check alone picks the view
        // type.
        return if (offerItems[position] == null) {
            loadingViewType
        } else {
            offerViewType
        }
    }

    override fun getItemCount(): Int {
        return offerItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows get an ItemViewHolder, so this type check skips all binding for them.
        if (holder is SwipeViewHolder) {
            val responseField = offerItems[position] as OfferResponseField
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvOfferTitle).setText(": " + responseField.vTitle)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvOfferExpireOn).setText(":" + responseField.vExpiryDate + " ")
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvOfferApplied).setText(": " + responseField.vOffer + " %")
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvOfferNumber).setText(": " + responseField.vOfferNumber)
            // Edit opens CreateOfferActivity for a result with request code 101. It passes the
            // data key string as both extra name and value, and the offer id under
            // QueryType.getData().
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.btnEdit)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(activity, CreateOfferActivity::class.java)
                        intent.putExtra(QueryType.getDataKey(), QueryType.getDataKey())
                        intent.putExtra(QueryType.getData(), responseField.iOfferId)
                        activity.startActivityForResult(intent, 101)
                    }
                })
            val fullPath: String? = responseField.vImage
            // Loads the brand image with 10-pixel rounded corners, showing the same placeholder
            // drawable while loading and on error.
            ImageLoader.with(activity).load(fullPath)
                .apply(RequestOptions().transform(RoundedCorners(10))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)).into(holder.itemView.findViewById<AppCompatImageView>(
                    ViewIds.imgBrandLogo))
            // The delete callback receives the position captured at bind time and the offer id
            // converted through longOrDefault.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.btnDelete)
                .setOnClickListener {
                    onDeleteOfferListener?.onDeleteOffer(
                        position,
                        responseField.iOfferId.longOrDefault()
                    )
                }
            // Holders are recycled, so both branches set the swipe-enabled state explicitly rather
            // than relying on what a previous binding left behind.
            if (isDeleteVisible) {
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe)
                    .setSwipeEnabled(true)
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe)
                    .setShowMode(SwipeLayout.ShowMode.PullOut)
                // Registers view_background as the panel pulled out when the row is dragged from
                // its right edge.
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe)
                    .addDrag(SwipeLayout.DragEdge.Right,
                        holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe)
                            .findViewById<View>(R.id.view_background))
                // Old listeners are removed first, because a recycled holder would otherwise keep
                // one listener per binding and run all of them on each swipe.
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe).removeAllSwipeListener()
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe).addSwipeListener(object :
                    SwipeLayout.SwipeListener {
                    // Keeps track of the swiped row and closes the one swiped before it
                    override fun onStartOpen(layout: SwipeLayout) {
                        // Example: swiping row A sets openedLayout to A; swiping row B then calls
                        // A.close(true), which animates A shut, and stores B.
                        if (openedLayout == null) {
                            openedLayout = layout
                        } else {
                            openedLayout?.close(true)
                            openedLayout = layout
                        }
                    }

                    override fun onOpen(layout: SwipeLayout) {}

                    override fun onUpdate(layout: SwipeLayout, x: Int, y: Int) {}

                    override fun onHandRelease(layout: SwipeLayout, x: Float, y: Float) {}

                    override fun onStartClose(layout: SwipeLayout) {}

                    override fun onClose(layout: SwipeLayout) {}
                })
            } else {
                // In non-delete mode the offer number and its label are forced visible, whatever
                // state the recycled view had.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvOfferNumber).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.lblOfferNumber)
                    .visibility = View.VISIBLE
                holder.itemView.findViewById<SwipeLayout>(ViewIds.swipe)
                    .setSwipeEnabled(false)
                // A row tap opens OfferDetailsActivity with the offer id under the "offerId"
                // extra.
                holder.itemView.setOnClickListener {
                    val intent = Intent(activity, OfferDetailsActivity::class.java)
                    intent.putExtra("offerId", responseField.iOfferId)
                    activity.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // offerViewType (0) inflates the swipe offer layout; any other type inflates the loading
        // layout.
        if (viewType == offerViewType) {
            return SwipeViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_swipe_offer, parent, false))
        } else {
            return ItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_loading, parent, false))
        }
    }

    /**
     * Both properties are non-null and assigned at construction, so item_recycler_swipe_offer must
     * contain view_background and view_foreground as ConstraintLayouts.
     */
    inner class SwipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewBackground: ConstraintLayout = itemView.findViewById(R.id.view_background)
        val viewForeground: ConstraintLayout = itemView.findViewById(R.id.view_foreground)
    }

    /**
     * The adapter calls this only from the delete button, and only when a listener was passed in.
     */
    public interface OfferDeleteListener {
        public fun onDeleteOffer(position: Int, offerNumber: Long)
    }
}
