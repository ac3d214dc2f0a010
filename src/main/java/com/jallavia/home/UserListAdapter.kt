package com.jallavia.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.other.ItemViewHolder
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.ImageLoader
import com.network.model.HomeResponseFields
import org.apache.commons.lang3.StringEscapeUtils

/**
 * The buddies list. Rows are HomeResponseFields; a null entry is the loading footer that
 * EndlessScroller adds. A row shows the user's picture, name and front line, and the number of
 * unread chat messages from that user to currentUserId. A tap opens the user's profile.
 */
class UserListAdapter(
    private val users: ArrayList<Any?>,
    private val currentUserId: Long
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val userViewType = 0
    private val loadingViewType = 1

    override fun getItemCount(): Int = users.size

    override fun getItemViewType(position: Int): Int =
        if (users[position] == null) loadingViewType else userViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == userViewType) {
            BuddyViewHolder(inflater.inflate(R.layout.item_buddy_list, parent, false))
        } else {
            ItemViewHolder(inflater.inflate(R.layout.item_recycler_loading, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BuddyViewHolder) return
        val user = users[position] as? HomeResponseFields ?: return
        val context = holder.itemView.context

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName).text = user.vName ?: ""
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtFrontLine).text =
            StringEscapeUtils.unescapeJava(user.vFrontLine ?: "")
        ImageLoader.with(context).load(user.vProfilePic)
            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_profile).error(R.drawable.ic_user_profile))
            .into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgUserProfile))

        val unread = unreadMessages(user)
        val count = holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtMessageCount)
        count.visibility = if (unread > 0) View.VISIBLE else View.GONE
        count.text = if (unread > 99) "99+" else unread.toString()

        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, UserProfileActivityNwq::class.java).putExtra("RESPONSE", user))
        }
    }

    /** Unread incoming messages of this user in the local chat store; 0 when none can be read. */
    private fun unreadMessages(user: HomeResponseFields): Int = try {
        AppDatabase.getInstance().chatDao().getMessagesForPair("${user.iUserId}", "$currentUserId").size
    } catch (e: Exception) {
        0
    }

    class BuddyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
