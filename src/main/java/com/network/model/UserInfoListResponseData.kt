/*
 * Holds the user list from a list response and parcels it as a presence flag, then a count, then
 * each element written inline.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserInfoListResponseData(
    @SerializedName("userList")
    var userList: MutableList<UserInfoResponseFields>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            // Example: three users are written as 1, 3 and three element records; the count sizes
            // the list and tells repeat how many records to consume.
            val size = parcel.readInt()
            val list = ArrayList<UserInfoResponseFields>(size)
            repeat(size) {
                list.add(UserInfoResponseFields.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        userList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Elements are written in list order, so the reader rebuilds the same order. An empty
            // list writes 1 then 0 and reads back empty, which keeps it distinct from null, which
            // writes only 0.
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfoListResponseData> {
        override fun createFromParcel(parcel: Parcel): UserInfoListResponseData {
            return UserInfoListResponseData(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoListResponseData?> {
            return arrayOfNulls(size)
        }
    }

}
