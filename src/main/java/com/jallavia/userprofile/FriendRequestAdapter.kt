/*
 * Shows a mixed list of friends and pending friend requests in a RecyclerView, where null entries
 * become loading rows. Binding picks the branch by the element's runtime type. Confirm buttons
 * report action 1 to the hosting FriendListActivity and drop the row at once. Reject buttons first
 * open a Yes/No dialog and only on Yes report action 2 and drop the row. Row taps go to one of two
 * listener interfaces, and rows are removed by looking up the item itself, since the list is
 * edited while rows are on screen.
 */
package com.jallavia.userprofile

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.longOrDefault
import app.ids.ViewIds
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.FriendRequestResponseFields
import com.network.model.FriendResponseFields

/**
 * The adapter keeps the caller's ArrayList reference and removes from it in place, so the caller
 * sees the same removals. The buttons cast mContext to FriendListActivity, so the adapter must be
 * built with that activity.
 */
class FriendRequestAdapter(private val mContext: Context, private val mOfferItemList: ArrayList<Any?>, private val showActions : Boolean, val listener: FriendActionListener, val listenerView: RequestActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types returned by getItemViewType; any other value also falls to the loading layout in
     * onCreateViewHolder.
     */
    private val TYPE_ITEM = 0
    private val TYPE_LOADING = 1
    override fun getItemCount(): Int {
        return mOfferItemList.size
    }


    override fun getItemViewType(position: Int): Int {
        // Null marks a loading placeholder, so [friend, null] yields types 0 then 1.
        return if (mOfferItemList[position] == null) TYPE_LOADING else TYPE_ITEM
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows use ItemViewHolder and need no binding.
        if (holder is FriendRequestViewHolder) {
            // Anything that is not a friend entry is bound as a pending request
            val isRequest : Boolean = mOfferItemList[position] !is FriendResponseFields
            if(isRequest){
                // Any element that is not FriendResponseFields must be
                // FriendRequestResponseFields, or this cast throws.
                val friendRequest = mOfferItemList[position] as FriendRequestResponseFields
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvFriendName).text = friendRequest.vName
                // The placeholder is shown while the picture loads and also if loading fails.
                ImageLoader.with(holder.itemView.context).load(friendRequest.vProfilePic).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile))
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnReject).setOnClickListener(RequestRejectClickListener(friendRequest,position))
                // Confirm needs no dialog: it sends action 1 with iFollowId, passing -1L as the
                // default to longOrDefault. The row goes away without waiting for any reply.
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnConfirm).setOnClickListener {
                    (mContext as FriendListActivity).acceptOrRejectRequest(1,friendRequest.iFollowId.longOrDefault(-1L))
                    removeRow(friendRequest)
                }
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.conMain).setOnClickListener {
                    // Exceptions thrown by the listener are caught and printed, so a failing
                    // callback does not end the click handling.
                    kotlin.runCatching { listenerView.onRequestClicked(friendRequest, position) }.getOrElse { it.printStackTrace() }
                }
            }else{
                val friendResponse = mOfferItemList[position] as FriendResponseFields
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvFriendName).text = friendResponse.vName
                ImageLoader.with(holder.itemView.context).load(friendResponse.vProfilePic).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile))
                // Rejecting a friend follows the same dialog flow as rejecting a request.
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnReject).setOnClickListener(RejectFriendClickListener(friendResponse,position))
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnConfirm).setOnClickListener {
                    (mContext as FriendListActivity).acceptOrRejectRequest(1,friendResponse.iFollowId.longOrDefault(-1L))
                    removeRow(friendResponse)
                }
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.conMain).setOnClickListener {
                    kotlin.runCatching { listener.onFriendClicked(friendResponse, position) }.getOrElse { it.printStackTrace() }
                }
            }
            // showActions is fixed for the adapter's lifetime, so recycled rows never need their
            // buttons made visible again.
            if (!showActions) {
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnReject).visibility = View.GONE
                holder.itemView.findViewById<AppCompatButton>(ViewIds.btnConfirm).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder = if (viewType == TYPE_ITEM) {
            FriendRequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_friend_request, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loading, parent, false))
        }

        return viewHolder
    }


    /**
     * Removes the row that shows item wherever it stands now: positions captured at bind time go
     * stale once an earlier row is removed.
     */
    private fun removeRow(item: Any) {
        // Lookup uses identity (===), so two entries with equal fields are never mixed up. For
        // example, after the row at 0 is removed, an item bound at position 2 is found at index 1.
        val index = mOfferItemList.indexOfFirst { it === item }
        // The index is -1 when the item is already gone, for instance after a second tap, and then
        // nothing happens.
        if (index >= 0) {
            mOfferItemList.removeAt(index)
            // notifyItemRemoved shifts later rows without rebinding them, which is why their
            // captured positions cannot be trusted.
            notifyItemRemoved(index)
        }
    }

    inner class FriendRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    interface FriendActionListener {
        fun onFriendClicked(data: FriendResponseFields, position: Int)
    }

    interface RequestActionListener {
        fun onRequestClicked(data: FriendRequestResponseFields, position: Int)
    }

    private inner class RequestRejectClickListener(private val friendRequest: FriendRequestResponseFields, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Each click builds a fresh callback whose onConfirmResult runs once the user answers
            // the dialog.
            showConfirmDialog(RejectRequestConfirmCallback()::onConfirmResult)
        }

        private inner class RejectRequestConfirmCallback {
            fun onConfirmResult(confirmed: Boolean) {
                // The dialog only ever passes true, and No simply closes it, so false never
                // reaches this check.
                if (confirmed) {
                    (mContext as FriendListActivity).acceptOrRejectRequest(2,friendRequest.iFollowId.longOrDefault(-1L))
                    removeRow(friendRequest)
                }
            }
        }
    }

    private inner class RejectFriendClickListener(private val friendRequest: FriendResponseFields, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            showConfirmDialog(RejectFriendConfirmCallback()::onConfirmResult)
        }

        private inner class RejectFriendConfirmCallback {
            fun onConfirmResult(confirmed: Boolean) {
                if (confirmed) {
                    (mContext as FriendListActivity).acceptOrRejectRequest(2,friendRequest.iFollowId.longOrDefault(-1L))
                    removeRow(friendRequest)
                }
            }
        }
    }

    /**
     * Reuses the dialog_registration_required layout with the reject message. No dismisses without
     * calling onResult, and Yes calls onResult(true) and then dismisses.
     */
    private fun showConfirmDialog(onResult: (Boolean) -> Unit) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window exists once the Dialog is constructed, and the transparent background lets
        // the layout's own shape show.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_registration_required)
        val tvMessage: AppCompatTextView = dialog.findViewById(ViewIds.dialog_text)
        tvMessage.text = mContext.getString(R.string.are_you_sure_you_want_to_reject_this_request)
        dialog.findViewById<AppCompatTextView>(ViewIds.txtNo).setOnClickListener(DismissDialogClickListener(dialog))
        dialog.findViewById<AppCompatTextView>(ViewIds.txtYes).setOnClickListener(ConfirmDialogClickListener(onResult, dialog))
        dialog.show()
    }

    private class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class ConfirmDialogClickListener(private val onResult: (Boolean) -> Unit, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The result runs before dismiss, so the row is removed and the action reported while
            // the dialog is still up.
            onResult(true)
            dialog.dismiss()
        }
    }
}
