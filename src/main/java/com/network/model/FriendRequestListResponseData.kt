/*
 * Holds one page of friend requests whose fields map to the JSON keys offset, limit, totalCount
 * and requestList, and lets that page travel through a Parcel. writeToParcel and the Parcel
 * constructor must stay exact mirror images. Each nullable Int is written as a 1/0 presence flag,
 * followed by the value only when it is present. The list is written as a flag, then its size,
 * then each element in FriendRequestResponseFields' own layout. CREATOR rebuilds instances by
 * calling the Parcel constructor.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendRequestListResponseData(
    @SerializedName("offset") var offset : Int? = null,
    @SerializedName("limit") var limit : Int? = null,
    @SerializedName("totalCount") var totalCount : Int? = null,
    @SerializedName("requestList") var requestList : List<FriendRequestResponseFields>? = null

) : Parcelable {
    /**
     * Reads the values in the same order writeToParcel wrote them; swapping any two steps would
     * shift every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) {
            // Element count followed by the elements, each written without a null marker
            var count = parcel.readInt()
            val list = ArrayList<FriendRequestResponseFields>(count)
            // For example, flag 1 and count 2 lead to two createFromParcel calls, each consuming
            // one element's bytes. Flag 1 with count 0 yields an empty list rather than null.
            while (count != 0) {
                list.add(FriendRequestResponseFields.CREATOR.createFromParcel(parcel))
                count--
            }
            list
        } else null
    )

    /**
     * A null offset writes only a 0, while an offset of 20 writes 1 and then 20. The constructor
     * relies on that flag to know whether a value follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
        val requestList = requestList
        if (requestList != null) {
            parcel.writeInt(1)
            parcel.writeInt(requestList.size)
            for (fields in requestList) {
                // The list's element type is non-null, so each element is written directly and the
                // reader can call createFromParcel for it.
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field, which this companion provides, to unparcel the
     * class.
     */
    companion object CREATOR : Parcelable.Creator<FriendRequestListResponseData> {
        override fun createFromParcel(parcel: Parcel): FriendRequestListResponseData {
            return FriendRequestListResponseData(parcel)
        }

        override fun newArray(size: Int): Array<FriendRequestListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
