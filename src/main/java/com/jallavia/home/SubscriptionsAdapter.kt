/*
 * Shows a list of subscription records as rows with a round profile picture, a name and one
 * unsubscribe button. The button appears only when unsubscribeEnabled is true. onBindViewHolder
 * fills each row from dataList and attaches a listener that passes the unsubscribe tap to the
 * caller's PositionListener. Each view holder's init wires the row, name and picture once to open
 * the profile of the record at the holder's current adapter position. Binding and clicks therefore
 * read the same shared list.
 */
package com.jallavia.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.PositionListener
import app.ids.ViewIds
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.SubscriberSubscriptionResponseFields

/**
 * Every element that is read is cast to SubscriberSubscriptionResponseFields, so dataList must
 * hold only those records despite its Any? type. mSubscribeCommunicator stays public for
 * UnsubscribeClickListener.
 */
class SubscriptionsAdapter(private var dataList: ArrayList<Any?>, private var unsubscribeEnabled: Boolean,
                           val mSubscribeCommunicator: PositionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Inflates item_subscription without attaching it, since RecyclerView adds the row to the
     * parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SubscriptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscription, parent,
           false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SubscriptionViewHolder){
            try {
                // Skips binding when the holder has no adapter position (-1). The check sits
                // inside the try, so any error during binding is caught.
                if(holder.adapterPosition >= 0) {
                    val subscription = dataList[position] as SubscriberSubscriptionResponseFields

                    // Loads the picture circle-cropped, with ic_user_profile shown while loading
                    // and when the load fails.
                    ImageLoader.with(holder.itemView.context)
                        .load(subscription.vProfilePic)
                        .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_user_profile)
                            .error(R.drawable.ic_user_profile))
                        .into(holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile))

                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvSubscriberName).text =
                        subscription.vName

                    // Both branches set the visibility explicitly because a recycled row would
                    // otherwise keep the last state. Example: with unsubscribeEnabled false, every
                    // row's button is hidden.
                    if (unsubscribeEnabled) {
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnUnsubscribe).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnUnsubscribe).visibility =
                            View.GONE
                    }

                    // A new listener on each bind ties the button to this row's record, so a
                    // recycled row never reports the previous user.
                    holder.itemView.findViewById<AppCompatButton>(ViewIds.btnUnsubscribe).setOnClickListener(
                        UnsubscribeClickListener(
                            subscription, this@SubscriptionsAdapter, holder, position
                        )
                    )
                }
            }catch (throwable: Throwable){
                // A failed cast or a missing view is printed, and the row stays as it was last
                // bound.
                throwable.printStackTrace()
            }
        }
    }

    override fun getItemCount(): Int {
       return dataList.size
    }

    /**
     * Inner so the handlers can read the adapter's dataList.
     */
    inner class SubscriptionViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

        init {
            // Runs before any binding, so the logged position is always -1.
            LogUtils.logError("adapterPostiion -> SUbscribers", "" + adapterPosition)

            try {
                // The record is looked up at click time through adapterPosition, so the handler
                // stays correct after rebinding. Taps while the position is -1 are ignored. A null
                // iUserId throws at the !! and is caught, so no profile opens.
                itemView.findViewById<ConstraintLayout>(ViewIds.conMain).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        try {
                            if(adapterPosition >= 0) {
                                val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                val subscription =
                                    dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                intent.putExtra("USER_ID", subscription.iUserId!!.toLong())
                                itemView.context.startActivity(intent)
                            }
                        }catch (throwable: Throwable){
                            throwable.printStackTrace()
                        }
                    }
                })

                // Same profile-opening handler as the row's, on the name.
                itemView.findViewById<AppCompatTextView>(ViewIds.tvSubscriberName).setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            try {
                                if(adapterPosition >= 0) {
                                    val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                    val subscription =
                                        dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                    intent.putExtra("USER_ID", subscription.iUserId!!.toLong())
                                    itemView.context.startActivity(intent)
                                }
                            }catch (throwable: Throwable){
                                throwable.printStackTrace()
                            }
                        }
                    })

                // Same profile-opening handler, on the picture.
                itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile).setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            try {
                                if(adapterPosition >= 0) {
                                    val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                    val subscription =
                                        dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                    intent.putExtra("USER_ID", subscription.iUserId!!.toLong())
                                    itemView.context.startActivity(intent)
                                }
                            }catch (throwable: Throwable){
                                throwable.printStackTrace()
                            }
                        }
                    })
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Reports the tap through onItemSelected with the holder's current adapter position and the
     * captured record's user id. The cast holds because only SubscriptionViewHolder rows get this
     * listener.
     */
    private class UnsubscribeClickListener(private val fields: SubscriberSubscriptionResponseFields, private val subscriptionsAdapter: SubscriptionsAdapter, private val holder: RecyclerView.ViewHolder, position: Int) : View.OnClickListener {
        override fun onClick(p0: View?) {
            try {
                subscriptionsAdapter.mSubscribeCommunicator.onItemSelected((holder as SubscriptionsAdapter.SubscriptionViewHolder).adapterPosition, fields.iUserId!!.toLong())
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }
}
