/*
 * Holds a response envelope (code, message and a nested UserMasterResponseFields payload) that
 * Gson fills from JSON by the serialized names, and that can be passed between Android components
 * as a Parcelable. The Parcel constructor must read fields in exactly the order and shape
 * writeToParcel writes them, or every later read shifts out of step.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserMasterResponse
    (
    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: UserMasterResponseFields? = null
) : Parcelable {
    // Mirrors writeToParcel: a marker int, then the code only if the marker is nonzero (a marker
    // of 0 gives null and consumes nothing more), then the message, then the payload behind its
    // own marker.
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { UserMasterResponseFields.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // A nullable Int cannot be written directly, so a 1 precedes a present value and a
            // lone 0 stands for null.
            responseCode?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(responseMessage)
            responseData?.let {
                writeInt(1)
                // The payload writes itself inline, so its CREATOR can read it back at the same
                // position.
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserMasterResponse> {
            override fun createFromParcel(parcel: Parcel) = UserMasterResponse(parcel)
            override fun newArray(size: Int) = arrayOfNulls<UserMasterResponse>(size)
        }

    }
}
