/*
 * Carries a response code, message and a nested UserResponseFields payload that Gson maps from
 * JSON by the serialized names, and flattens them into a Parcel for passing between Android
 * components. Reading and writing share one field order and one 1/0 presence-marker scheme, so a
 * change to either side must be made to both.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserResponse
    (
    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: UserResponseFields? = null
) : Parcelable {
    // Reads back in write order; each nonzero marker is followed by its value, while 0 means null
    // with nothing further to read.
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { UserResponseFields.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Writes marker 1 and the code when present, otherwise only 0.
            responseCode?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(responseMessage)
            responseData?.let {
                writeInt(1)
                // Nested fields are written inline rather than as a separate parcelable.
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserResponse> {
            override fun createFromParcel(parcel: Parcel) = UserResponse(parcel)
            override fun newArray(size: Int) = arrayOfNulls<UserResponse>(size)
        }

    }
}
