/*
 * Holds a Gson-decoded filter reply (code, message and nested FilterResponseData) and carries it
 * through an Android Parcel. writeToParcel and the Parcel constructor must mirror each other field
 * by field: code, then message, then data. Any field added or reordered has to change in both
 * places together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FilterResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: FilterResponseData? = null
) : Parcelable {
    /**
     * Reads in write order, and a flag of 0 skips the value and yields null. For example, code 200
     * with no data reads as ints 1 and 200, then the message, then 0.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) FilterResponseData.CREATOR.createFromParcel(parcel) else null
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
        // writeString accepts null itself, so the message needs no flag.
        parcel.writeString(responseMessage)
        val responseData = responseData
        if (responseData != null) {
            parcel.writeInt(1)
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterResponse> {
        override fun createFromParcel(parcel: Parcel): FilterResponse {
            return FilterResponse(parcel)
        }

        override fun newArray(size: Int): Array<FilterResponse?> {
            return arrayOfNulls(size)
        }
    }
}
