/*
 * Flattens a paged garage list response, mapped by Gson from offset, limit, totalCount and
 * garageList, into an Android Parcel and rebuilds it. writeToParcel writes the three counters and
 * then the list in a fixed order. CREATOR.createFromParcel reads them back in that same order, so
 * the two methods must change together. The list goes out as a marker, a size, then each
 * GarageResponseFields element back to back.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GarageListResponseData(

    @SerializedName("offset")
    var offset: Int? = null,
    @SerializedName("limit")
    var limit: Int? = null,
    @SerializedName("totalCount")
    var totalCount: Int? = null,
    @SerializedName("garageList")
    var garageList: MutableList<GarageResponseFields>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a 1/0 presence marker
        if (offset != null) {
            parcel.writeInt(1)
            // The !! is needed because offset is a mutable var property, so the null check above
            // does not smart-cast it.
            parcel.writeInt(offset!!)
        } else {
            parcel.writeInt(0)
        }
        if (limit != null) {
            parcel.writeInt(1)
            parcel.writeInt(limit!!)
        } else {
            parcel.writeInt(0)
        }
        if (totalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCount!!)
        } else {
            parcel.writeInt(0)
        }
        // Write the garageList
        if (garageList != null) {
            parcel.writeInt(1)
            // The size tells the reader how many elements follow, since elements carry no
            // separators. An empty list writes 1 then 0 and reads back as an empty list, not null.
            parcel.writeInt(garageList!!.size)
            for (garage in garageList!!) {
                garage.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0) // Indicate a null list
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageListResponseData> {
        override fun createFromParcel(parcel: Parcel): GarageListResponseData {
            // Example: a null offset and a limit of 20 arrive as the ints 0, 1, 20, which read
            // back as offset null and limit 20.
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalCount = if (parcel.readInt() != 0) parcel.readInt() else null
            val garageList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                MutableList(size) { GarageResponseFields.CREATOR.createFromParcel(parcel) }
            } else {
                null
            }
            return GarageListResponseData(offset, limit, totalCount, garageList)
        }

        override fun newArray(size: Int): Array<GarageListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
