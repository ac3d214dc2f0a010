/*
 * Shows the sell-car photos in a grid, where entry 0 is drawn as an add tile and every later entry
 * as an image to load. Taps on the add tile go to the GalleryListener, so the owner decides how
 * photos are added. Removal happens here, by editing the caller's dataList in place, so the owner
 * sees removals through the same list it passed in.
 */
package com.jallavia.ads.sell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.utils.AppUtils
import kotlinx.android.synthetic.main.item_sellcar_gallery.view.*

class GalleryAdapter(private val dataList: ArrayList<String>,val listener: GalleryListener) :
    RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {

    interface GalleryListener {
        fun onAddClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_sellcar_gallery, parent, false)
        return GalleryViewHolder(view)
    }

    inner class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: String,position: Int) {
            // Rows other than 0 are photos. Their click listener is cleared because a recycled
            // holder may still carry the add-tile listener it had at position 0.
            if (position != 0) {
                itemView.clGallery.visibility = View.VISIBLE
                itemView.ivAdd.visibility = View.GONE
                itemView.mainView.setOnClickListener(null)
                AppUtils.loadImageFromUrl(itemView.context, item,itemView.ivGallery)
            } else {
                itemView.clGallery.visibility = View.GONE
                itemView.ivAdd.visibility = View.VISIBLE
                itemView.mainView.setOnClickListener { listener.onAddClick() }
            }
            itemView.ivCancle.setOnClickListener {
                // notifyItemRangeChanged makes the rows after the gap rebind, so their bound
                // positions shift down by one.
                dataList.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, dataList.size)
            }
        }

    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bind(dataList[position],position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


}
