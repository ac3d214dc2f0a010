/*
 * Keeps a list of distinct member strings for a RecyclerView: addMember appends, and tapping a row
 * removes it. Each add and each tap removal reports the new size to the MemberCountListener before
 * it notifies the adapter. clearMembers notifies the adapter but not the listener.
 */
package com.jallavia.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R

class InviteMemberAdapter(val callback:MemberCountListener) :
    RecyclerView.Adapter<InviteMemberAdapter.MemberViewHolder>() {

    /**
     * Callers can read the list but not replace it. getMemberItems returns this same instance, so
     * changes made through it skip adapter notifications.
     */
    var members: ArrayList<String> = ArrayList()
        private set

    fun addMember(member: String) {
        // Duplicates are dropped without notice: adding "a" twice leaves one row and fires the
        // callback once.
        if (!members.contains(member)) {
            members.add(member)
            callback.onMemberCountChanged(members.size)
            notifyItemInserted(members.size - 1)
        }
    }

    fun clearMembers() {
        members.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.item_invite_friend_layout, parent, false)
        return MemberViewHolder(root)
    }

    fun getMemberItems(): ArrayList<String> {
        return members
    }

    inner class MemberViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            itemView.findViewById<AppCompatTextView>(ViewIds.tvInviteMember).text = members[position]
            // Tapping a member removes it from the list
            itemView.setOnClickListener {
                // The position is read at tap time rather than taken from bind, because the bound
                // position can be stale after earlier removals. NO_POSITION means the row is
                // already leaving.
                val removedAt = adapterPosition
                if (removedAt == RecyclerView.NO_POSITION) return@setOnClickListener
                members.removeAt(removedAt)
                callback.onMemberCountChanged(members.size)
                notifyItemRemoved(removedAt)
                // Rows from removedAt onward are rebound so that their text matches their new
                // index.
                notifyItemRangeChanged(removedAt,members.size)
            }
        }
    }

    interface MemberCountListener{
        fun onMemberCountChanged(size: Int)
    }
}
