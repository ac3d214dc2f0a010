/*
 * Shows sort labels as rows and tracks one selected row, which is drawn gray while the other rows
 * are transparent. Tapping a row redraws the old row and the new one, so only one stays
 * highlighted.
 */
package com.jallavia.ads.sortfilterads

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R

class SortAdapter(val items: Array<String>) : RecyclerView.Adapter<SortAdapter.SortViewHolder>()
{
    /**
     * A 0-based index into items, read by SortActivity when the apply button is tapped.
     */
    var selectedPosition = 0
        private set

    /**
     * Redraws only the given row, not any row that was selected before.
     */
    fun selectItem(position: Int)
    {
        this.selectedPosition = position
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder
    {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_sort_layout, parent, false)
        return SortViewHolder(view)
    }

    override fun onBindViewHolder(holder: SortViewHolder, position: Int)
    {
        holder.bind(position)
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    inner class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(position: Int)
        {
            itemView.findViewById<AppCompatTextView>(ViewIds.tvSortType).text = items[position]

            if (position == selectedPosition)
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGray2))
            else itemView.setBackgroundColor(Color.TRANSPARENT)

            // The previous row is redrawn first to clear its gray background, and then the tapped
            // row, using the position captured at bind time.
            itemView.setOnClickListener {
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)

            }
        }
    }
}
