/*
 * Shows a list of subscriber records as rows with a round profile picture, a name and up to three
 * action buttons. Taps either open that user's profile or are passed back to the caller through
 * the PositionListener. onBindViewHolder fills each row from dataList and sets the buttons'
 * visibility from followBackEnabled and two flags on the record. It then attaches new button
 * listeners that hold the record. Each view holder's init wires the row, picture and name once,
 * and reads the record at the holder's current adapter position at click time, so binding and
 * clicks index the same list.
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
 * dataList is typed Any?, but every element that is bound or clicked is cast to
 * SubscriberSubscriptionResponseFields. A failed cast throws inside the surrounding try and is
 * only printed. mSubscribeCommunicator is public so the nested button listeners can reach it
 * through their adapter reference.
 */
class SubscribersAdapter(private var dataList: ArrayList<Any?>, private var followBackEnabled: Boolean,
                         val mSubscribeCommunicator: PositionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the inflated row itself; the parent is
     * passed only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return SubscriberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscribers, parent,
           false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A negative adapterPosition means RecyclerView.NO_POSITION (-1), and in that case the row
        // is not bound at all.
        if(holder is SubscriberViewHolder && holder.adapterPosition >= 0) {
            try {
                val subscriber = dataList[position] as SubscriberSubscriptionResponseFields

                // Circle-cropped load that shows ic_user_profile while the picture is loading and
                // again if loading fails.
                ImageLoader.with(holder.itemView.context)
                    .load(subscriber.vProfilePic)
                    .apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.ic_user_profile)
                    .error(R.drawable.ic_user_profile))
                    .into(holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile))

                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvFriendName).text = subscriber.vName

                // Every branch sets all three buttons because recycled rows keep their previous
                // visibility. Example: with followBackEnabled true, tiIsNotNow 0 and
                // isSubscribedBack 0, follow back and not now show and remove hides. If either
                // flag is nonzero, only remove shows. With followBackEnabled false, all three
                // hide.
                if(followBackEnabled) {
                    if (subscriber.tiIsNotNow == 0 && subscriber.isSubscribedBack == 0) {
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnFollowBack).visibility = View.VISIBLE
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnNotNow).visibility = View.VISIBLE
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnRemove).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnFollowBack).visibility = View.GONE
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnNotNow).visibility = View.GONE
                        holder.itemView.findViewById<AppCompatButton>(ViewIds.btnRemove).visibility = View.VISIBLE
                    }
                }else{
                    holder.itemView.findViewById<AppCompatButton>(ViewIds.btnFollowBack).visibility = View.GONE
                    holder.itemView.findViewById<AppCompatButton>(ViewIds.btnNotNow).visibility = View.GONE
                    holder.itemView.findViewById<AppCompatButton>(ViewIds.btnRemove).visibility = View.GONE
                }

                // Listeners are replaced on every bind so a recycled row never keeps the previous
                // record. The record supplies the user id, while the position is read from the
                // holder when the click happens.
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnFollowBack).setOnClickListener(FollowBackClickListener(subscriber, this@SubscribersAdapter, position, holder))
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnNotNow).setOnClickListener(NotNowClickListener(subscriber, this@SubscribersAdapter, position, holder))
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnRemove).setOnClickListener(RemoveClickListener(subscriber, this@SubscribersAdapter, position, holder))
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Declared inner so its click handlers can index the adapter's dataList.
     */
    inner class SubscriberViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

        init {
            // At construction the holder is not yet bound, so the logged adapterPosition is -1.
            LogUtils.logError("adapterPostiion -> SUbscribers", "" + adapterPosition)

            try {
                // Set once per holder rather than per bind, these handlers look up the record
                // through adapterPosition at click time and so follow any rebinding. The guard
                // ignores taps while the position is -1, for example while a row is being removed.
                // A null iUserId throws at the !! and is caught, so no screen opens.
                itemView.findViewById<ConstraintLayout>(ViewIds.conMain).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        try {
                            if(adapterPosition >= 0) {
                                val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                val subscriber = dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                intent.putExtra("USER_ID", subscriber.iUserId!!.toLong())
                                itemView.context.startActivity(intent)
                            }
                        }catch (throwable: Throwable){
                            throwable.printStackTrace()
                        }
                    }
                })

                // Same profile-opening handler as the row's, attached to the picture.
                itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        try {
                            if(adapterPosition >= 0) {
                                val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                val subscriber = dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                intent.putExtra("USER_ID", subscriber.iUserId!!.toLong())
                                itemView.context.startActivity(intent)
                            }
                        }catch (throwable: Throwable){
                            throwable.printStackTrace()
                        }
                    }
                })

                // Same profile-opening handler again, attached to the name.
                itemView.findViewById<AppCompatTextView>(ViewIds.tvFriendName).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        try {
                            if(adapterPosition >= 0) {
                                val intent = Intent(itemView.context, UserProfileActivityNwq::class.java)
                                val subscriber = dataList[adapterPosition] as SubscriberSubscriptionResponseFields
                                intent.putExtra("USER_ID", subscriber.iUserId!!.toLong())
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
     * Reports a follow-back tap by calling onItemRemoved with the holder's current adapter
     * position and the captured user id. The cast holds because only SubscriberViewHolder rows
     * receive this listener.
     */
    private class FollowBackClickListener(private val subscriber: SubscriberSubscriptionResponseFields, private val subscribersAdapter: SubscribersAdapter, position: Int, private val holder: RecyclerView.ViewHolder) : View.OnClickListener{
        override fun onClick(p0: View?) {
            try {
                subscribersAdapter.mSubscribeCommunicator.onItemRemoved((holder as SubscribersAdapter.SubscriberViewHolder).adapterPosition, subscriber.iUserId!!.toLong())
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Reports a not-now tap through onItemMoved, with the same current position and user id as the
     * follow-back listener.
     */
    private class NotNowClickListener(private val subscriber: SubscriberSubscriptionResponseFields, private val subscribersAdapter: SubscribersAdapter, position: Int, private val holder: RecyclerView.ViewHolder) : View.OnClickListener{
        override fun onClick(p0: View?) {
            try {
                subscribersAdapter.mSubscribeCommunicator.onItemMoved((holder as SubscribersAdapter.SubscriberViewHolder).adapterPosition, subscriber.iUserId!!.toLong())
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Reports a remove tap through onItemUpdated, passing the holder's position at click time and
     * the record's user id.
     */
    private class RemoveClickListener(private val subscriber: SubscriberSubscriptionResponseFields, private val subscribersAdapter: SubscribersAdapter, position: Int, private val holder: RecyclerView.ViewHolder) : View.OnClickListener{
        override fun onClick(p0: View?) {
            try {
                subscribersAdapter.mSubscribeCommunicator.onItemUpdated((holder as SubscriberViewHolder).adapterPosition, subscriber.iUserId!!.toLong())
            }catch (throwable: Throwable){
                throwable.printStackTrace()
            }
        }
    }
}
