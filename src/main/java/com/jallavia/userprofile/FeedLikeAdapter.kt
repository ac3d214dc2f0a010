/*
 * Binds a list of users who liked a feed item into rows showing each user's name and profile
 * picture, and passes taps to two caller-supplied listeners. The adapter keeps the caller's list
 * object itself, so what it shows is whatever that list holds when the RecyclerView binds. Every
 * element is cast to UserFeedLikeListResponseData during binding. A tap on the name goes to one
 * listener and a tap on the row container goes to the other, each with the item and the position
 * it was bound at.
 */
package com.jallavia.userprofile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds

import com.jallavia.R
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.UserFeedLikeListResponseData

class FeedLikeAdapter(
    mContext: Context,
    mFeeedLikeItemList: ArrayList<Any?>,
    listener: OnLikeUserClickListener,
    listenerView: OnLikeDetailClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned the caller's list reference, not a copy, so later changes to that list must be
     * followed by adapter notify calls.
     */
    private val feedItems: ArrayList<Any?>
    val listener: OnLikeUserClickListener
    val listenerView: OnLikeDetailClickListener

    override fun getItemCount(): Int {
        return feedItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeedLikeViewHolder) {
            // The cast throws for a null element or any other type, because the list is typed as
            // Any?.
            val item = feedItems[position] as UserFeedLikeListResponseData


            holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtUserLikeName).text = item.vName

            ImageLoader
                .with(holder.itemView.context)
                .load(item.vProfilePic)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into(
                    holder.itemView.findViewById<RoundedImageView?>(ViewIds.imgUserProfile))

            // Handlers are set again on every bind, replacing those from the row's previous item,
            // so each tap reports the item currently shown.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtUserLikeName).setOnClickListener {
                listener.onLikeUserClick(
                    item,
                    position
                )
            }
            holder.itemView.findViewById<LinearLayout>(ViewIds.conMain).setOnClickListener {
                // Exceptions from the detail listener are printed and swallowed here; the name
                // listener above has no such wrapper, so its exceptions propagate.
                try {
                    listenerView.onLikeDetailClick(
                        item,
                        position
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_list, parent, false)
        return FeedLikeViewHolder(view)
    }

    inner class FeedLikeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    interface OnLikeUserClickListener {
        fun onLikeUserClick(item: UserFeedLikeListResponseData?, position: Int)
    }

    interface OnLikeDetailClickListener {
        fun onLikeDetailClick(item: UserFeedLikeListResponseData?, position: Int)
    }

    init {
        this.feedItems = mFeeedLikeItemList
        this.listener = listener
        this.listenerView = listenerView
    }
}
