/*
 * ArrayAdapter whose count, items and rows all read the supplied HomeResponseFields list rather
 * than the base class's storage, since the base class is given no items. Each row shows the
 * record's vName, and tapping the row hands the whole record to the optional listener.
 */
package com.jallavia.other

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jallavia.R
import com.network.model.HomeResponseFields

class SuggestionAdapter (mContent: Context, private val layoutResId: Int,
                            private val objects: ArrayList<HomeResponseFields>, private val onItemClickListener:((HomeResponseFields)-> Unit)?) : ArrayAdapter<String>(mContent,layoutResId)  {


    override fun getCount(): Int = objects.size
    override fun getItemId(p0: Int): Long = p0.toLong()

    override fun getItem(position: Int): String? = objects[position].vName


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        try {
            if (view == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(layoutResId, parent, false)
            }


            val textViewItem = view!!.findViewById<TextView>(R.id.tvItem)
            textViewItem.text = getItem(position)
            // The listener is set again on every bind, so a recycled row reports the record at its
            // current position.
            view.setOnClickListener {
                onItemClickListener?.invoke(objects[position])
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

        // Any exception from inflating or binding is printed, and the view is returned as it
        // stands.
        return view!!
    }
}
