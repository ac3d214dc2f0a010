/*
 * Wraps a Gson-decoded friend-list reply (its code, message and paged FriendListResponseData) so
 * it can travel inside a Parcel. The Parcel constructor consumes values in the exact order
 * writeToParcel emits them, nested data last, which is why the two must be edited together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendListResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: FriendListResponseData? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) FriendListResponseData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nullable value is preceded by a presence flag (1 = present, 0 = null)
        val responseCode = responseCode
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        val responseData = responseData
        if (responseData != null) {
            parcel.writeInt(1)
            // The nested data is written inline rather than through writeParcelable, so no class
            // name precedes it and the reader calls FriendListResponseData.CREATOR directly.
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendListResponse> {
        override fun createFromParcel(parcel: Parcel): FriendListResponse {
            return FriendListResponse(parcel)
        }

        override fun newArray(size: Int): Array<FriendListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
