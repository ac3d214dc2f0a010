package com.jallavia.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R

/**
 * The phone contacts to invite: names[i] belongs to phones[i]. Each row has a check box; every
 * change of a row's state is reported to the listener with the row's phone number.
 */
class ContactsAdapter(
    context: Context,
    private val names: ArrayList<String>,
    private val phones: ArrayList<String>,
    private val listener: ContactSelectListener
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    interface ContactSelectListener {
        fun onContactChecked(item: String, position: Int, isChecked: Boolean)
    }

    private val inflater = LayoutInflater.from(context)
    /** Positions of the checked rows. */
    private val checked = HashSet<Int>()

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder =
        ContactViewHolder(inflater.inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textName).text = names[position]
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textNumber).text = phones[position]
        val box = holder.itemView.findViewById<AppCompatCheckBox>(ViewIds.cbSelectContact)
        box.setOnCheckedChangeListener(null)
        box.isChecked = checked.contains(position)
        box.setOnCheckedChangeListener { _, isChecked ->
            val row = holder.adapterPosition
            if (row != RecyclerView.NO_POSITION) setChecked(row, isChecked)
        }
        holder.itemView.setOnClickListener { box.toggle() }
    }

    /** Checks every row; each row that was not checked yet is reported. */
    fun selectAllContacts() {
        for (position in names.indices) setChecked(position, true)
        notifyDataSetChanged()
    }

    /** Unchecks every row; each row that was checked is reported. */
    fun deselectAllContacts() {
        for (position in names.indices) setChecked(position, false)
        notifyDataSetChanged()
    }

    private fun setChecked(position: Int, isChecked: Boolean) {
        val changed = if (isChecked) checked.add(position) else checked.remove(position)
        if (changed) listener.onContactChecked(phones[position], position, isChecked)
    }

    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
