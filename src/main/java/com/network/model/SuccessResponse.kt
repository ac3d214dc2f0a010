/*
 * Gson fills the nullable response code and message from the JSON keys named in the annotations,
 * and the Parcelable implementation carries both through an Android Parcel. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName("responseCode")
    var responseCode: Int? =null,
    @SerializedName("responseMessage")
    var responseMessage: String? =null,

    ): Parcelable {
    /**
     * Kotlin evaluates these arguments left to right, so the flag is read before the code: a code
     * of 200 arrives as ints 1 then 200, and a null code as a single 0.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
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
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SuccessResponse> {
        override fun createFromParcel(parcel: Parcel): SuccessResponse {
            return SuccessResponse(parcel)
        }

        override fun newArray(size: Int): Array<SuccessResponse?> {
            return arrayOfNulls(size)
        }
    }
}
