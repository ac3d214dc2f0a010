/*
 * Backs a single-choice list of engine type strings, with one radio button per row. The choice
 * lives in selectedPosition, not in the views. Binding derives each button's checked state from
 * that index, and a row click moves the index and rebinds the old and new rows.
 */
package com.jallavia.ads.sell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import kotlinx.android.synthetic.main.item_recyclerview_engine_type.view.*

class EngineTypeAdapter(private val dataList: ArrayList<String>) :
    RecyclerView.Adapter<EngineTypeAdapter.EngineViewHolder>() {

    // Starts at 0, so the first entry counts as chosen before any click. selectedItem throws
    // IndexOutOfBoundsException if dataList is empty.
    private var selectedPosition = 0
    val selectedItem: String
        get() = dataList[selectedPosition]


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EngineViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recyclerview_engine_type, parent, false)

        return EngineViewHolder(view)
    }

    inner class EngineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: String, position: Int) {
            // Set on every bind because recycled holders would otherwise keep a stale checked
            // state.
            itemView.rbEngine.isChecked = position == selectedPosition
            itemView.rbEngine.text = item
            itemView.setOnClickListener {
                // The old row is notified first so that it rebinds as unchecked. The new row then
                // rebinds as checked.
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: EngineViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
