/*
 * Turns a fixed list of DrawerItem entries into navigation drawer rows, each showing the item's
 * title and icon resource. onCreateViewHolder inflates the row layout, ViewHolder keeps its two
 * child views, and onBindViewHolder fills them from the item at the given position.
 */
package com.jallavia.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds

import com.jallavia.R

class NavDrawerAdapter(private val items: List<DrawerItem>) :
    RecyclerView.Adapter<NavDrawerAdapter.ViewHolder>() {
    /**
     * Finds the title and icon views once per inflated row, so rebinding a recycled row skips the
     * lookup.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<AppCompatTextView>(ViewIds.textNavItem)
        val iconView = itemView.findViewById<AppCompatImageView>(ViewIds.imgMenuIcon)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.get(position)
        holder.titleView.setText(item.title)
        holder.iconView.setImageResource(
            item.icon
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_recycler_nav_drawer, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row count follows the list given to the constructor.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
