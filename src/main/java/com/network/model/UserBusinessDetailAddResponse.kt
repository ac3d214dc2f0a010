/*
 * Holds a response code, a message and a nested AddBusinessDetailField payload, all mapped from
 * JSON by Gson, and moves all three through an Android Parcel. writeToParcel and the Parcel
 * constructor must agree on field order: code flag and value, message string, then payload flag
 * and the payload's own fields.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserBusinessDetailAddResponse(
    @SerializedName("responseCode")
    var responseCode: Int? =null,
    @SerializedName("responseMessage")
    var responseMessage: String? =null,
    @SerializedName("responseData")
    var responseData: AddBusinessDetailField? = null

    ): Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) AddBusinessDetailField.CREATOR.createFromParcel(parcel) else null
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
            // The payload writes its fields straight into this parcel with no length prefix, so
            // its reader must consume exactly what it writes.
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserBusinessDetailAddResponse> {
        override fun createFromParcel(parcel: Parcel): UserBusinessDetailAddResponse {
            return UserBusinessDetailAddResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserBusinessDetailAddResponse?> {
            return arrayOfNulls(size)
        }
    }
}
