/*
 * Carries one page of home-list results, mapped from JSON by Gson through the SerializedName keys,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the six fields
 * in constructor order, and CREATOR.createFromParcel reads them back in that same order, so the
 * two must change together. Nested HomeResponseFields items are handed to that type's own
 * writeToParcel and CREATOR inside the list block.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HomeListResponseData(
    @SerializedName("offset")
    var offset: Int? = null,
    @SerializedName("limit")
    var limit: Int? = null,
    @SerializedName("totalCount")
    var totalCount: Int? = null,
    @SerializedName("tiUserType")
    var tiUserType: Int? = null,
    @SerializedName("tiIsAddedProfId")
    var tiIsAddedProfId: Int? = null,
    @SerializedName("homeList")
    var homeList: List<HomeResponseFields>? = null

) : Parcelable {
    // Each nullable value is preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying each mutable property to a local lets Kotlin smart-cast it to non-null, since a
        // var could change between the null check and the write. For offset = 10 and limit = null,
        // the stream begins 1, 10, 0.
        val offset = offset
        if (offset != null) {
            parcel.writeInt(1)
            parcel.writeInt(offset)
        } else {
            parcel.writeInt(0)
        }
        val limit = limit
        if (limit != null) {
            parcel.writeInt(1)
            parcel.writeInt(limit)
        } else {
            parcel.writeInt(0)
        }
        val totalCount = totalCount
        if (totalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCount)
        } else {
            parcel.writeInt(0)
        }
        val tiUserType = tiUserType
        if (tiUserType != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiUserType)
        } else {
            parcel.writeInt(0)
        }
        val tiIsAddedProfId = tiIsAddedProfId
        if (tiIsAddedProfId != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiIsAddedProfId)
        } else {
            parcel.writeInt(0)
        }
        val homeList = homeList
        if (homeList != null) {
            parcel.writeInt(1)
            // The element count follows the flag so the reader knows how many items to pull back.
            // An empty list writes 1, 0 and reads back as an empty list, not as null.
            parcel.writeInt(homeList.size)
            for (fields in homeList) {
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeListResponseData> {
        override fun createFromParcel(parcel: Parcel): HomeListResponseData {
            // Arguments are evaluated left to right, so each readInt takes the flag and then the
            // value written for the matching field.
            return HomeListResponseData(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        val list = ArrayList<HomeResponseFields>(size)
                        repeat(size) {
                            list.add(HomeResponseFields.CREATOR.createFromParcel(parcel))
                        }
                        list
                    } else null
            )
        }

        override fun newArray(size: Int): Array<HomeListResponseData?> {
            return arrayOfNulls(size)
        }
    }

}
