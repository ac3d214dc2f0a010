/*
 * Shows a list of group records, and null placeholders among them, in a RecyclerView. Each
 * GroupResponseFields entry gets a message-style row and each null gets a loading row.
 * getItemViewType picks the row type from the entry, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only group rows, setting their icons from the record's
 * numeric fields. Each GroupViewHolder adds its listeners once, when it is created, and reads the
 * record at its current adapterPosition when touched, so mGroupList must still match the rows on
 * screen. A tap opens GroupFeedActivity with the record's fields as extras, and a long press sends
 * a delete or leave choice to the ProgressListener.
 */
package com.jallavia.group

import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ProgressListener
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.GroupResponseFields

class GroupListAdapter(
    private var mGroupList: ArrayList<Any?>,
    private var mGroupListCommunicator: ProgressListener, isNormalUserGroup : Boolean

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The two row type codes: onCreateViewHolder gives the loading layout to any code other than
     * messageViewType.
     */
    private var messageViewType = 0
    private val loadingViewType = 1


    /**
     * Null placeholders are counted, so a loading row takes a position like any group row.
     */
    override fun getItemCount(): Int {
        return mGroupList.size
    }

    // A null entry in the list stands for the loading row.
    override fun getItemViewType(position: Int): Int {
        return if (mGroupList[position] == null) loadingViewType else messageViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are ItemViewHolder instances and are left unbound; the cast below relies on
        // every non-null entry being a GroupResponseFields.
        if (holder is GroupViewHolder) {
            val groupData =
                mGroupList[position] as GroupResponseFields
            try {
                // unescapeJava turns Java escape sequences stored in the name into real
                // characters; if it throws, the error is only logged and the text view is not set
                // here.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName).text =
                    org.apache.commons.lang3.StringEscapeUtils.unescapeJava(groupData.vGroupName)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                // Only IllegalArgumentException falls back to the raw description; any other
                // throwable from this call propagates.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLastMessage).text =
                    org.apache.commons.lang3.StringEscapeUtils.unescapeJava(groupData.grouptxDescription)
            } catch (e: IllegalArgumentException) {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLastMessage).text =
                    groupData.grouptxDescription
            }

            // Rows are recycled, so both branches set visibility explicitly; ivOwnGroup is shown
            // only when tiMemberType is exactly 2, and null or any other value hides it.
            when (groupData.tiMemberType) {
                2 -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.ivOwnGroup).visibility =
                        View.VISIBLE
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.ivOwnGroup).visibility =
                        View.GONE
                }
            }

            // The same pattern applies here: ivMuteGroup is shown only for memberStatus 3.
            when (groupData.memberStatus) {
                3 -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.ivMuteGroup).visibility =
                        View.VISIBLE
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.ivMuteGroup).visibility =
                        View.GONE
                }
            }



            when {
                // memberCount is forced non-null before toInt(), so a null count throws. A count
                // of 5 shows "5" in textMessageCount, and 0 or less hides the view.
                groupData.memberCount!!.toInt() > 0 -> {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textMessageCount)
                        .visibility = View.VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textMessageCount).text =
                        groupData.memberCount.toString()
                }
                else -> {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textMessageCount)
                        .visibility = View.GONE

                }
            }



            // tiGroupCategory is forced non-null; imgCloseIcon is visible only for category 0.
            when (groupData.tiGroupCategory!!) {
                0 -> {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgCloseIcon)
                        .visibility = View.VISIBLE

                }
                else -> {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgCloseIcon)
                        .visibility = View.GONE
                }


            }

            // vMediaFile is forced non-null, so a record without it throws during binding.
            AppUtils.loadImageFromUrl(
                holder.itemView.context,
                groupData.vMediaFile!!,
                holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile),
                false
            )

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only messageViewType gets the group layout; every other code, in practice
        // loadingViewType, gets the loading layout.
        return if (viewType == messageViewType) {
            GroupViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_recycler_message, parent, false)
            )

        } else {
            ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_recycler_loading, parent, false)
            )
        }
    }

    /**
     * The class is inner so its listeners can read the adapter's mGroupList and
     * mGroupListCommunicator.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The position is read when the click happens, not when the row is bound, so the
            // extras come from whichever record is at that position at that moment.
            itemView.setOnClickListener {
                itemView.context.startActivity(
                    Intent(
                        itemView.context,
                        GroupFeedActivity::class.java
                    ).apply {
                        // The name passes through the same unescapeJava call as the displayed
                        // title, so the next screen receives the text as it was shown.
                        this.putExtra(
                            "G_NAME",
                            org.apache.commons.lang3.StringEscapeUtils.unescapeJava((mGroupList[adapterPosition] as GroupResponseFields).vGroupName)
                        )
                        this.putExtra(
                            "G_ID",
                            (mGroupList[adapterPosition] as GroupResponseFields).iGroupId
                        )
                        // tiMemberType is forced non-null here, so a click on a record without it
                        // throws.
                        this.putExtra(
                            "IS_ADMIN",
                            (mGroupList[adapterPosition] as GroupResponseFields).tiMemberType!!
                        )
                        this.putExtra(
                            "G_IMAGE",
                            (mGroupList[adapterPosition] as GroupResponseFields).vMediaFile
                        )
                        this.putExtra(
                            "G_DESC",
                            (mGroupList[adapterPosition] as GroupResponseFields).grouptxDescription
                        )
                        this.putExtra(
                            "G_CATEGORY",
                            (mGroupList[adapterPosition] as GroupResponseFields).tiGroupCategory
                        )
                        this.putExtra(
                            "memberStatus",
                            (mGroupList[adapterPosition] as GroupResponseFields).memberStatus
                        )
                    })
            }

            itemView.setOnLongClickListener {
                // The popup is anchored to the row's profile image.
                PopupMenu(itemView.context, itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile)).apply {
                    this.menuInflater.inflate(R.menu.popup_group_list, this.menu)

                    val optDelete = this.menu.findItem(R.id.opt1)
                    val optLeave = this.menu.findItem(R.id.opt2)
                    // For tiMemberType 2, both delete and leave are shown; for any other value,
                    // only leave is shown.
                    when ((mGroupList[adapterPosition] as GroupResponseFields).tiMemberType!!) {
                        2 -> {
                            optDelete.isVisible = true
                            optLeave.isVisible = true
                        }
                        else->{
                            optDelete.isVisible=false
                            optLeave.isVisible=true
                        }
                    }
                    this.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            // Items are matched by their title against the delete_group and
                            // leave_group strings, so the menu titles must equal those strings.
                            // Delete goes to onProgress and leave goes to onStatusUpdated; both
                            // get the position and a forced non-null iGroupId.
                            if (item.title == itemView.context.getString(R.string.delete_group)) {
                                mGroupListCommunicator.onProgress(
                                    adapterPosition,
                                    (mGroupList[adapterPosition] as GroupResponseFields).iGroupId!!
                                )
                            } else if (item.title == itemView.context.getString(R.string.leave_group)) {
                                mGroupListCommunicator.onStatusUpdated(
                                    adapterPosition,
                                    (mGroupList[adapterPosition] as GroupResponseFields).iGroupId!!
                                )

                            }
                            // Returns true for every item, including one matching neither title,
                            // so the click is always treated as handled.
                            return true
                        }

                    })
                    this.show()
                }
                // Returning true marks the long press as handled, so the tap listener does not
                // also open the group.
                return@setOnLongClickListener true
            }
        }
    }

}
