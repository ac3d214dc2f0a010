/*
 * Shows a list of BusinessListFields entries as ad rows, where a null element stands for a loading
 * row at that position. getItemViewType maps each position to one of two view types, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills only AdViewHolder rows
 * and sends taps to the OnBusinessClickListener given at construction. The adapter holds the
 * caller's ArrayList itself rather than a copy, so the owner changes that list and then notifies
 * the adapter.
 */
package com.jallavia.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.network.model.BusinessListFields

class SubscriptionAdapter(
    private val businessList: ArrayList<Any?>,
    private var listener: OnBusinessClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for rows backed by a non-null element; onCreateViewHolder checks for this value
     * first.
     */
    private val viewTypeAd = 0
    /**
     * View type for null elements; for example, the list [a, null] gives types 0 and 1.
     */
    private val viewTypeLoading = 1

    fun getListener(): OnBusinessClickListener {
        return listener
    }

    override fun getItemCount(): Int {
        return businessList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only null picks the loading type. Any non-null element counts as an ad, so it must be a
        // BusinessListFields or the cast in onBindViewHolder throws.
        return if (businessList[position] == null) viewTypeLoading else viewTypeAd
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are ItemViewHolder instances, so this check skips them and leaves their
        // layout as inflated.
        if (holder is AdViewHolder) {
            val businessListResponse = businessList[position] as BusinessListFields
            // The image is drawn with rounded corners of radius 10, and the placeholder drawable
            // is shown both while loading and on error.
            holder.itemView.apply {
                //Load image
                ImageLoader.with(context).load(businessListResponse.vBusinessImage)
                    .apply(
                            RequestOptions().transform(RoundedCorners(10)).placeholder(R.drawable.placeholder).error(
                                    R.drawable.placeholder
                            )
                    )
                    .into(findViewById<AppCompatImageView>(ViewIds.ivAdImage))
                findViewById<AppCompatTextView>(ViewIds.tvAdName).text =
                        businessListResponse.vCompnayName
                // Offer and price views from the ad layout are hidden on every bind, so only the
                // image and company name show.
                findViewById<AppCompatTextView>(ViewIds.tvAdOffer).visibility = View.GONE
                findViewById<AppCompatTextView>(ViewIds.tvAdPrice).visibility = View.GONE
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is the one captured at bind time, and the listener gets the
                    // same element object that filled the row.
                    getListener().onBusinessClick(businessListResponse, position)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == viewTypeAd) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ads_list, parent, false)
            return AdViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_loading, parent, false)
        return ItemViewHolder(view)
    }

    internal inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Implemented by the owner to receive the tapped BusinessListFields and its bound position.
     */
    interface OnBusinessClickListener {
        fun onBusinessClick(businessListFields: BusinessListFields, position: Int)
    }
}
