/*
 * Holds an integer min/max pair for one filter range, mapped by Gson to the JSON keys min and max
 * and sent through parcels as two ints. Both bounds default to 0.
 */
package com.jallavia.ads.sortfilterads

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterRangeData(

        @SerializedName("min") @Expose var min: Int = 0,
        @SerializedName("max") @Expose var max: Int = 0
) : Parcelable
{
    // Reads min and then max, the same order writeToParcel writes them.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(min)
        dest.writeInt(max)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterRangeData>
    {
        override fun createFromParcel(source: Parcel): FilterRangeData
        {
            return FilterRangeData(source)
        }

        override fun newArray(size: Int): Array<FilterRangeData?>
        {
            return arrayOfNulls(size)
        }
    }
}
