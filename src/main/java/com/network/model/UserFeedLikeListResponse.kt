/*
 * Carries a response code, a message and a list of entries mapped from JSON by Gson, and passes
 * them through an Android Parcel. A list is written as a presence flag, an element count, then
 * each element's fields back to back, and the Parcel constructor reads that same sequence to
 * rebuild an ArrayList.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserFeedLikeListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? =null,
    @SerializedName("responseMessage")
    var responseMessage: String? =null,
    @SerializedName("responseData")
    var responseData: List<UserFeedLikeListResponseData>? = null

    ): Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The count sizes the ArrayList and bounds the loop; for two entries the parcel holds
            // 1, 2, then both entries' fields.
            val size = parcel.readInt()
            val list = ArrayList<UserFeedLikeListResponseData>(size)
            for (index in 0 until size) {
                list.add(UserFeedLikeListResponseData.CREATOR.createFromParcel(parcel))
            }
            list
        } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // nullable values are written as a presence flag followed by the value
        val code = responseCode
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeInt(code)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        val data = responseData
        if (data != null) {
            parcel.writeInt(1)
            // An empty list writes flag 1 and count 0, so it comes back as an empty list rather
            // than null.
            parcel.writeInt(data.size)
            for (item in data) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserFeedLikeListResponse> {
        override fun createFromParcel(parcel: Parcel): UserFeedLikeListResponse {
            return UserFeedLikeListResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserFeedLikeListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
