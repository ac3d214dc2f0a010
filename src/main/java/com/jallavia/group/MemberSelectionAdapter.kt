/*
 * Lists users in a RecyclerView so they can be picked for a group, with null entries drawn as
 * loading rows. Binding shows each user's name, picture and a check or gray marker based on
 * isMember. Tapping the marker sends the row's position and iUserId to the CounterListener. The
 * adapter itself never changes isMember, so the marker changes only after the caller updates the
 * entry and the row is bound again.
 */
package com.jallavia.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.CounterListener
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.UserListResponseFields
import java.util.ArrayList

/**
 * Every non-null entry in mMemberList must be a UserListResponseFields, because both setData and
 * the tap handler cast to it.
 */
class MemberSelectionAdapter constructor(flag : Boolean, private var mMemberList: ArrayList<Any?>,
    private val mMemberCommunicator: CounterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private var memberViewType = 0
    private val loadingViewType = 1

    override fun getItemViewType(position: Int): Int {
        return if (mMemberList[position] == null) {
            loadingViewType
        } else {
            memberViewType
        }
    }

    override fun getItemCount(): Int {
        return mMemberList.size
    }

    /**
     * Loading rows are not bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberSelectionViewHolder) {
            holder.setData(position)
        }
    }

    /**
     * Any viewType other than memberViewType produces the loading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == memberViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_member, parent, false)
            MemberSelectionViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loading, parent, false)
            ItemViewHolder(view)
        }
    }

    val communicator: CounterListener
        get() {
            return mMemberCommunicator
        }

    /**
     * The listener is attached once, and adapterPosition is read at tap time, so the reported row
     * stays correct after recycling.
     */
    inner class MemberSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<RoundedImageView>(ViewIds.imgProfile).setOnClickListener(MemberPhotoClickListener)
            view.findViewById<AppCompatImageView>(ViewIds.imgSelectionMember).setOnClickListener {
                val response = mMemberList[adapterPosition] as UserListResponseFields
                communicator.onCountUpdated(adapterPosition, response.iUserId!!)
            }
        }

        /**
         * Only isMember == 1 shows the check. Every other value shows the gray marker, and setting
         * an image on both branches resets recycled rows.
         */
        @Suppress("BooleanLiteralArgument")
        fun setData(position: Int) {
            val response = mMemberList[position] as UserListResponseFields
            itemView.apply {
                findViewById<AppCompatTextView>(ViewIds.textUserName).text = response.vName
                ImageLoader.with(context).load(response.vProfilePic).into(findViewById<RoundedImageView>(ViewIds.imgProfile))
                when (response.isMember) {
                    1 -> {
                        findViewById<AppCompatImageView>(ViewIds.imgSelectionMember).setImageResource(R.drawable.add_member_check)
                    }
                    else -> {
                        findViewById<AppCompatImageView>(ViewIds.imgSelectionMember).setImageResource(R.drawable.gray_round)
                    }
                }
            }
        }
    }

    private object MemberPhotoClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
