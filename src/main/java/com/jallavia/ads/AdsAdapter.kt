/*
 * Feeds a RecyclerView from a mixed list. Null entries show a loading row, AdsResponseFields
 * entries bind as ads, and every other entry is cast to BusinessListFields. `showOffers` switches
 * rows between an offer badge and name or price text, and clicks reach AdClickListener with the
 * bound position. An ad's image height is worked out from its fHeight, while a business row gets
 * back the height from the inflated layout. Both kinds load their image through ImageLoader with
 * rounded corners and a placeholder.
 */
package com.jallavia.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.network.model.AdsResponseFields
import com.network.model.BusinessListFields
import java.util.Random

class AdsAdapter(
    private val items: ArrayList<Any?>,
    var listener: AdClickListener,
    var showOffers: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var adViewType = 0
    private val loadingViewType = 1

    override fun getItemViewType(position: Int): Int {
        // A null entry marks the loading row; any non-null entry uses the ad layout.
        return if (items[position] == null) loadingViewType else adViewType
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are never bound; only AdViewHolder rows get data.
        when (holder) {
            is AdViewHolder -> {
                if (items[position] is AdsResponseFields) {
                    holder.bindAd(items[position] as AdsResponseFields, position)
                } else {
                    // Any entry that is not an ad is cast here, outside a try, so an entry of
                    // another type throws ClassCastException.
                    holder.bindBusiness(items[position] as BusinessListFields, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than adViewType gets the loading layout.
        return if (viewType == adViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ads_list, parent, false)
            AdViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_loading, parent, false)
            ItemViewHolder(view)
        }
    }

    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Read once, when the holder is created, before any bind changes it. bindBusiness puts it
         * back because a recycled holder may keep a height set by bindAd.
         */
        private val defaultImageHeight =
            view.findViewById<AppCompatImageView>(ViewIds.ivAdImage).layoutParams.height

        fun bindAd(item: AdsResponseFields, position: Int) {
            try {

                if (showOffers) {
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvAdName).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvAdPrice).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvAdName).text = item.title
                    itemView.findViewById<TextView>(ViewIds.tvAdPrice).text = item.price
                }

                itemView.setOnClickListener {
                    listener.onAdClick(item, position)
                }

                val adImageView = itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage)

                val layoutParams = adImageView.layoutParams as ConstraintLayout.LayoutParams

                // fHeight of 600 or more gives a random height from 500 to 699. Above 250 and up
                // to 600 gives fHeight itself, for example 400 gives 400. Anything else gives 250,
                // for example 120. A null fHeight throws, and the catch below skips the image
                // load.
                if (item.fHeight!! >= 600) {
                    // nextInt(200) yields 0–199, seeded by position so a rebind keeps the same
                    // height.
                    layoutParams.height = 500 + Random(position.toLong()).nextInt(700 - 500)
                } else if (item.fHeight!! > 250 && item.fHeight!! <= 600) {
                    layoutParams.height = item.fHeight!!.toInt()
                } else {
                    layoutParams.height = 250
                }

                // Assigning the params back makes the view take the new height on its next layout.
                itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage).layoutParams =
                    layoutParams

                // The placeholder shows while loading and on error, and corners are rounded with
                // radius 10.
                ImageLoader.with(itemView.context)
                    .load(item.vMediaFile)
                    .apply(
                        RequestOptions()
                            .transform(RoundedCorners(10))
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                    )
                    .into(itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage))

            } catch (e: Exception) {
                // Any exception stops the bind part way, leaving earlier changes applied and later
                // ones undone.
                e.printStackTrace()
            }
        }

        fun bindBusiness(item: BusinessListFields, position: Int) {
            try {
                if (showOffers) {
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).text =
                        "${item.highetOfferPercentage}%"

                    itemView.findViewById<TextView>(ViewIds.tvAdName).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvAdPrice).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvAdPrice).visibility = View.GONE
                }

                // This check overrides the showOffers branch: hasOffer 0 hides the badge even in
                // offer mode, and any other value shows it even when showOffers is false. A null
                // hasOffer throws into the catch below.
                if (item.hasOffer!!.toInt() == 0) {
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvAdOffer).text =
                        "${item.highetOfferPercentage}%"
                }

                itemView.findViewById<TextView>(ViewIds.tvAdName).text = item.vCompnayName

                itemView.setOnClickListener {
                    listener.onBusinessClick(item, position)
                }
                // Businesses use the image height from the inflated layout.
                val layoutParams =
                    itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = defaultImageHeight
                itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage).layoutParams =
                    layoutParams

                ImageLoader.with(itemView.context)
                    .load(item.vBusinessImage)
                    .apply(
                        RequestOptions()
                            .transform(RoundedCorners(10))
                            .error(R.drawable.placeholder)
                            .placeholder(R.drawable.placeholder)
                    )
                    .into(itemView.findViewById<AppCompatImageView>(ViewIds.ivAdImage))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both callbacks have empty default bodies, so an implementer can override just the one it
     * needs.
     */
    interface AdClickListener {
        fun onAdClick(item: AdsResponseFields, position: Int) {}

        fun onBusinessClick(item: BusinessListFields, position: Int) {}
    }
}
