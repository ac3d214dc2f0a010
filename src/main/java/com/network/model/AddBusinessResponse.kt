/*
 * Carries a server reply made of an optional code, a message and an optional
 * AddBusinessResponseData payload, and can be written to a Parcel. Writing and reading follow the
 * same order: the code flag and value, the message, then the payload flag and the payload's own
 * fields.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

data class AddBusinessResponse(

    val responseCode: Int? = null,
    val responseMessage: String? = null,
    val responseData: AddBusinessResponseData? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else AddBusinessResponseData.CREATOR.createFromParcel(parcel)
    )

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val responseCode = responseCode
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null, so the message needs no flag, and readString in the
        // constructor gives back the null.
        parcel.writeString(responseMessage)
        val responseData = responseData
        if (responseData != null) {
            parcel.writeInt(1)
            // The payload writes its fields into this same parcel, so the constructor reads them
            // with AddBusinessResponseData.CREATOR right after the flag.
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddBusinessResponse> {
        override fun createFromParcel(parcel: Parcel): AddBusinessResponse {
            return AddBusinessResponse(parcel)
        }

        override fun newArray(size: Int): Array<AddBusinessResponse?> {
            return arrayOfNulls(size)
        }
    }
}
