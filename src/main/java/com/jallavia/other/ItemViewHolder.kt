/*
 * Bare RecyclerView holder that keeps only the item view.
 */
package com.jallavia.other

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
