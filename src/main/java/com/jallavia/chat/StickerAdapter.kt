/*
 * Lists stickers from BumpListModel items, turning each stickerImageId into a drawable through
 * MediaFileUtils.getReactionDrawable. Taps are reported to StickerClickListener with the item and
 * its position. An item whose drawable id is 0 still gets bound but has no tap action.
 */
package com.jallavia.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.chat.jid.MediaFileUtils
import com.jallavia.chat.model.BumpListModel

class StickerAdapter(private val userList: ArrayList<BumpListModel>, private val listener: StickerClickListener) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val itemView: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_sticker_user, parent, false)
        return StickerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val item = userList!![position]!!

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgSticker)
            .setImageResource(MediaFileUtils.getReactionDrawable(item.stickerImageId))
        // 0 is never a valid resource id, so stickers without a drawable get no click listener.
        if (MediaFileUtils.getReactionDrawable(item.stickerImageId) != 0
        ) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgSticker).setOnClickListener {
                    listener.onStickerClick(item, position)
                }
        } else {
            // The listener is cleared explicitly because a recycled holder could still carry the
            // click listener of an earlier, clickable sticker.
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgSticker).setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return userList!!.size
    }

    /**
     * The holder adds nothing to its view; binding looks up imgSticker through itemView each time.
     */
    inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface StickerClickListener {
        fun onStickerClick(value: BumpListModel, position: Int)
    }

}
