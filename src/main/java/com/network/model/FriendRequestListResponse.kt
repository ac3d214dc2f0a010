/*
 * Carries a Gson-decoded friend-request reply, with its code, message and
 * FriendRequestListResponseData payload, across a Parcel. The encoding is the flag-prefixed code,
 * then the message string, then the flag-prefixed payload. The Parcel constructor must consume the
 * values in that order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendRequestListResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: FriendRequestListResponseData? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) FriendRequestListResponseData.CREATOR.createFromParcel(parcel) else null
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
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 sets no CONTENTS_FILE_DESCRIPTOR bit for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendRequestListResponse> {
        override fun createFromParcel(parcel: Parcel): FriendRequestListResponse {
            return FriendRequestListResponse(parcel)
        }

        override fun newArray(size: Int): Array<FriendRequestListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
