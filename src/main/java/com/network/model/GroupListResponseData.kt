/*
 * Moves a paged group list response, with Gson-mapped offset, limit, totalCount and groupList,
 * through an Android Parcel. The layout matches the garage list data: three optional counters,
 * each with a marker, then a marker, a count and the GroupResponseFields entries back to back.
 * GroupListResponse embeds this layout right after its own marker, so any change here also shifts
 * what that reader sees.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupListResponseData(

    @SerializedName("offset")
    var offset: Int? = null,
    @SerializedName("limit")
    var limit: Int? = null,
    @SerializedName("totalCount")
    var totalCount: Int? = null,
    @SerializedName("groupList")
    var groupList: MutableList<GroupResponseFields>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a 1/0 presence marker
        if (offset != null) {
            parcel.writeInt(1)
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
        // Write the groupList
        if (groupList != null) {
            parcel.writeInt(1)
            // An empty list writes 1 then 0 and comes back as an empty list, while a null list
            // writes only 0.
            parcel.writeInt(groupList!!.size)
            for (group in groupList!!) {
                group.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0) // Indicate a null list
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupListResponseData> {
        override fun createFromParcel(parcel: Parcel): GroupListResponseData {
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalCount = if (parcel.readInt() != 0) parcel.readInt() else null
            val groupList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // Each element reader must consume exactly what that element's writeToParcel
                // wrote, or every later entry and value is read from the wrong position.
                MutableList(size) { GroupResponseFields.createFromParcel(parcel) }
            } else {
                null
            }
            return GroupListResponseData(offset, limit, totalCount, groupList)        }

        override fun newArray(size: Int): Array<GroupListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
