/*
 * Wraps a response code, a message and an optional UserListResponseData so the whole reply can be
 * parcelled. The nested data is written inline after a presence marker, so reading it back means
 * calling UserListResponseData.createFromParcel at exactly that point in the stream.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserListResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: UserListResponseData? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 then the code when set, or only 0 when null.
        responseCode?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(responseMessage)
        // The nested object is written inline with flags 0 rather than through writeParcelable, so
        // no class name is stored. The reader must call the matching creator directly.
        responseData?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<UserListResponse> {
        override fun createFromParcel(parcel: Parcel): UserListResponse {
            // The reads follow the write order: code marker and value, message, then data marker
            // and nested record.
            return UserListResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) UserListResponseData.createFromParcel(parcel) else null,
            )
        }

        override fun newArray(size: Int): Array<UserListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
