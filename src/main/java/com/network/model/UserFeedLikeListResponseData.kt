/*
 * Holds two nullable Int ids and two strings filled by Gson from the annotated JSON keys. Each id
 * goes through the Parcel as a flag plus a value, the strings are written directly, and the Parcel
 * constructor reads them back in the same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserFeedLikeListResponseData(
    @SerializedName("iUserId")
    var iUserId: Int? =null,
    @SerializedName("iPostLikeId")
    var iPostLikeId: Int? =null,
    @SerializedName("vName")
    var vName: String? =null,
    @SerializedName("vProfilePic")
    var vProfilePic: String? =null

    ): Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),

        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // nullable values are written as a presence flag followed by the value
        val userId = iUserId
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        val postLikeId = iPostLikeId
        if (postLikeId != null) {
            parcel.writeInt(1)
            parcel.writeInt(postLikeId)
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null and readString returns it, so the strings need no
        // presence flag.
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserFeedLikeListResponseData> {
        override fun createFromParcel(parcel: Parcel): UserFeedLikeListResponseData {
            return UserFeedLikeListResponseData(parcel)
        }

        override fun newArray(size: Int): Array<UserFeedLikeListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
