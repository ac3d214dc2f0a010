/*
 * Shows users in a list that can end in a loading row, with a null entry in dataList standing for
 * that row. Item rows show the name and profile picture. Tapping a row passes the user to
 * onUserAdded. The popup's unBlock entry passes the user's iUserId to onUserCountChanged. Both
 * calls include the adapter position.
 */
package com.jallavia.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.UserListListener
import com.jallavia.R
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.UserListResponseFields

/**
 * dataList keeps the list reference it is given, so the caller's later edits show up once the
 * adapter is notified.
 */
class UserListAdapter(
    private var dataList: ArrayList<Any?>,
    val communicator: UserListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var viewTypeItem = 0
    private val viewTypeLoading = 1

    override fun getItemCount(): Int {
        return dataList.size
    }

    // A null entry marks the loading row
    override fun getItemViewType(position: Int): Int {
        return if (dataList[position] == null) viewTypeLoading else viewTypeItem
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.let {
            if(it is UserViewHolder) {
                // getItemViewType sends only non-null entries to UserViewHolder, and this cast
                // expects each of them to be a UserListResponseFields.
                val data = dataList[position] as UserListResponseFields

                it.itemView.apply {

                    dataList[position].let {
                        findViewById<AppCompatTextView>(ViewIds.textUserName).text = data.vName

                        ImageLoader.with(this.context)
                            .load(data.vProfilePic)
                            .into(findViewById<RoundedImageView>(ViewIds.imgCarProfile))
                    }
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than viewTypeItem gets the loading layout in an ItemViewHolder.
        if (viewType == viewTypeItem) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_myads, parent, false)
            return UserViewHolder(v)
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_loading, parent, false)
        return ItemViewHolder(view)
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are set once per holder and look up the entry through adapterPosition on each
         * tap, so they follow the row as it is rebound.
         */
        init {
            itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate).setOnClickListener {
                val popup = PopupMenu(itemView.context, it)
                popup.menuInflater.inflate(R.menu.popup_blocked_user, popup.menu)
                popup.setOnMenuItemClickListener {
                    when(it.itemId){
                        R.id.unBlock-> {
                            communicator.onUserCountChanged((dataList[adapterPosition] as UserListResponseFields).iUserId!!,adapterPosition)
                            return@setOnMenuItemClickListener true
                        }
                    }
                    // Every menu item is reported as handled, whether or not it is unBlock.
                    return@setOnMenuItemClickListener true
                }
                popup.show()
            }

            itemView.setOnClickListener {
                with(it) {
                    communicator.onUserAdded(dataList[adapterPosition] as UserListResponseFields,adapterPosition)
                }
            }
        }
    }
}
