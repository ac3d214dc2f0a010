/*
 * Shows a group's members in a RecyclerView, drawing null list entries as loading rows and casting
 * every other entry to UserListResponseFields. Binding fills in each member's name, profile
 * picture and moderator label. Tapping a row's options icon builds a bottom-anchored dialog, and
 * its buttons are shown or hidden by userRole, the member's type, and whether the member's id
 * matches the one stored in prefs. Each dialog button looks its row up again when tapped, passes
 * the adapter position and iUserId to the RowListener, and closes the dialog. The adapter never
 * edits the list itself.
 */
package com.jallavia.group

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.RowListener
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.UserListResponseFields
import java.util.ArrayList

/**
 * mMemberList may hold nulls for loading rows, and every non-null entry must be a
 * UserListResponseFields. userRole is read each time a dialog opens, so changing it affects later
 * dialogs but not rows that are already bound.
 */
class GroupMemberAdapter constructor(
    private var mContext: Context,
    private var prefs: SharedPreferences,
    var userRole: Int,
    private var mMemberList: ArrayList<Any?>,
    private val mMemberCommunicator: RowListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes: getItemViewType returns one of these, and onCreateViewHolder matches
     * against them.
     */
    private var memberViewType = 0
    private val loadingViewType = 1

    /**
     * Only a null entry counts as loading. Any other object becomes a member row, and setData then
     * casts it.
     */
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
     * Loading rows need no binding, so only member holders get data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupMemberViewHolder) {
            holder.setData(position)
        }
    }

    /**
     * Any viewType other than memberViewType falls through to the loading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == memberViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_group_member, parent, false)
            GroupMemberViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loading, parent, false)
            ItemViewHolder(view)
        }
    }

	/**
	 * The holder's dialog buttons reach the listener through this getter.
	 */
	val memberCommunicator: RowListener
		get() {
			return mMemberCommunicator
		}

	/**
	 * Click listeners are attached once, in init. They read adapterPosition when tapped, so after
	 * recycling they act on whatever row the holder is showing at that moment.
	 */
	inner class GroupMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<RoundedImageView>(ViewIds.imgProfile).setOnClickListener(GroupMemberPhotoClickListener)
            view.findViewById<AppCompatImageView>(ViewIds.imgMoreOptions).setOnClickListener {
                // A new Dialog is built on each tap. The layout is inflated without a parent
                // because the dialog becomes its parent.
                val dialog = View.inflate(mContext, R.layout.pop_up_member_detail_group, null)
                val alertDialog = Dialog(mContext)
                alertDialog.setContentView(dialog)
                // The dialog is full width and as tall as its content. The transparent window
                // background lets the layout's own background show, and bottom gravity pins the
                // dialog to the screen's lower edge.
                alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = alertDialog.window!!.attributes
                lp.gravity = Gravity.BOTTOM
                alertDialog.window!!.attributes = lp
                val textMakeModerator = alertDialog.findViewById<AppCompatButton>(ViewIds.textMakeModerator)
                val textRemoveModerator = alertDialog.findViewById<AppCompatButton>(ViewIds.textRemoveModerator)
                val textRemoveUser = alertDialog.findViewById<AppCompatButton>(ViewIds.textRemoveUser)
                val textViewProfile = alertDialog.findViewById<AppCompatButton>(ViewIds.textViewProfile)
                // Role 2 shows exactly one of make/remove moderator. A member of type 2 gets
                // "remove", and any other type gets "make". If the cast throws, the buttons keep
                // the layout's default visibility.
                if (userRole == 2) {
                    try {
                        val response = mMemberList[adapterPosition] as UserListResponseFields
                        if (response.type != 2) {
                            alertDialog.findViewById<Button>(ViewIds.textMakeModerator).visibility = View.VISIBLE
                            alertDialog.findViewById<Button>(ViewIds.textRemoveModerator).visibility = View.GONE
                        } else {
                            alertDialog.findViewById<Button>(ViewIds.textMakeModerator).visibility = View.GONE
                            alertDialog
                                    .findViewById<Button>(ViewIds.textRemoveModerator)
                                    .visibility = View.VISIBLE
                        }
                        alertDialog.findViewById<Button>(ViewIds.textRemoveUser).visibility = View.VISIBLE
                        alertDialog.findViewById<Button>(ViewIds.textViewProfile).visibility = View.VISIBLE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    // Every role other than 2 gets only the profile button.
                    alertDialog.findViewById<Button>(ViewIds.textMakeModerator).visibility = View.GONE
                    alertDialog.findViewById<Button>(ViewIds.textRemoveModerator).visibility = View.GONE
                    alertDialog.findViewById<Button>(ViewIds.textRemoveUser).visibility = View.GONE
                    alertDialog.findViewById<Button>(ViewIds.textViewProfile).visibility = View.VISIBLE
                }
                // This check runs after the role branch so it can override it. For example, a
                // role-2 user opening their own row loses both moderator buttons and remove user.
                // When prefs has no "USER_ID", the value read is 0L.
                try {
                    val response = mMemberList[adapterPosition] as UserListResponseFields
                    val storedUserId = response.iUserId
                    val currentUserId = prefs.getLong("USER_ID", 0L)
                    // The signed-in user's own entry only offers the profile option
                    if (storedUserId == currentUserId) {
                        alertDialog.findViewById<Button>(ViewIds.textMakeModerator).visibility = View.GONE
                        alertDialog.findViewById<Button>(ViewIds.textRemoveModerator).visibility = View.GONE
                        alertDialog.findViewById<Button>(ViewIds.textRemoveUser).visibility = View.GONE
                        alertDialog.findViewById<Button>(ViewIds.textViewProfile).visibility = View.VISIBLE
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Button-to-callback mapping: make moderator → onRowChanged, remove user →
                // onRowRemoved, view profile → onRowAdded, remove moderator → onRowMoved. Each
                // passes the current adapter position and the member's iUserId.
                alertDialog.findViewById<AppCompatButton>(ViewIds.textMakeModerator).setOnClickListener {
                    val response = mMemberList[adapterPosition] as UserListResponseFields
                    memberCommunicator.onRowChanged(adapterPosition, response.iUserId!!)
                    alertDialog.dismiss()
                }
                alertDialog.findViewById<AppCompatButton>(ViewIds.textRemoveUser).setOnClickListener {
                    val response = mMemberList[adapterPosition] as UserListResponseFields
                    memberCommunicator.onRowRemoved(adapterPosition, response.iUserId!!)
                    alertDialog.dismiss()
                }
                // Only this handler catches failures. Because dismiss sits inside the try, a
                // failure leaves the dialog open.
                alertDialog.findViewById<AppCompatButton>(ViewIds.textViewProfile).setOnClickListener {
                    try {
                        val response = mMemberList[adapterPosition] as UserListResponseFields
                        memberCommunicator.onRowAdded(adapterPosition, response.iUserId!!)
                        alertDialog.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                alertDialog.findViewById<AppCompatButton>(ViewIds.textRemoveModerator).setOnClickListener {
                    val response = mMemberList[adapterPosition] as UserListResponseFields
                    memberCommunicator.onRowMoved(adapterPosition, response.iUserId!!)
                    alertDialog.dismiss()
                }
                // Cancel closes only this dialog instance.
                alertDialog.findViewById<AppCompatButton>(ViewIds.btnCancelDialog).setOnClickListener(DismissDialogClickListener(alertDialog))
                alertDialog.show()
            }
        }

        /**
         * The moderator label is set on both branches, clearing it to "" when the type is not 2,
         * so a recycled holder does not keep the label from a previous moderator row.
         */
        @Suppress("BooleanLiteralArgument")
        fun setData(position: Int) {
            val response = mMemberList[position] as UserListResponseFields
            itemView.apply {
                findViewById<AppCompatTextView>(ViewIds.textUserName).text = response.vName
                ImageLoader.with(context).load(response.vProfilePic).into(findViewById<RoundedImageView>(ViewIds.imgProfile))
                if (response.type != 2) {
                    findViewById<AppCompatTextView>(ViewIds.textModerator).text = ""
                } else {
                    findViewById<AppCompatTextView>(ViewIds.textModerator).text = context.getString(R.string.moderator)
                }
            }
        }
    }

    /**
     * Holds the one dialog it closes, so each dialog gets its own instance.
     */
    private class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    private object GroupMemberPhotoClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
