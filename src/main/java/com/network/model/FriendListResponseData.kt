/*
 * Holds one page of friends: offset, limit, total count and the friend entries, mapped from JSON
 * by Gson and flattened into a Parcel. The three nullable ints and then the list are written as
 * flag-prefixed values. The Parcel constructor reads them back in that same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendListResponseData(

    @SerializedName("offset")
    var offset: Int? = null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("friendList")
    var friendList: List<FriendResponseFields>? = null
) : Parcelable {
    /**
     * Each branch reads a flag first and consumes the next int only when the flag is nonzero. For
     * example, offset 0, limit 20, no total and an empty list read as 1,0,1,20,0,1,0.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) List(parcel.readInt()) { FriendResponseFields.CREATOR.createFromParcel(parcel) } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nullable value is preceded by a presence flag (1 = present, 0 = null)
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
        val friendList = friendList
        if (friendList != null) {
            parcel.writeInt(1)
            // Writing the size before the entries lets List(size) on the read side call
            // FriendResponseFields.CREATOR exactly that many times.
            parcel.writeInt(friendList.size)
            for (fields in friendList) {
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendListResponseData> {
        override fun createFromParcel(parcel: Parcel): FriendListResponseData {
            return FriendListResponseData(parcel)
        }

        override fun newArray(size: Int): Array<FriendListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
