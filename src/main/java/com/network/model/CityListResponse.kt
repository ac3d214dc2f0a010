/*
 * Holds a city list reply that Gson reads from the responseCode, responseMessage and responseData
 * keys, and flattens it into an Android Parcel so it can pass between components. writeToParcel
 * writes the code, then the message, then each CityResponseFields entry in turn. The Parcel
 * constructor, reached through CREATOR, reads the same values back in the same order, so the two
 * must change together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Parse city list response
 */

data class CityListResponse(@SerializedName("responseCode")
                       var responseCode: Int? = null,
                       @SerializedName("responseMessage")

                       var responseMessage: String? = null,
                       @SerializedName("responseData")


                       var responseData: MutableList<CityResponseFields>? = null) :
        Parcelable {


    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) MutableList(parcel.readInt()) { CityResponseFields.CREATOR.createFromParcel(parcel) } else null)

    /**
     * For a list of two cities the parcel holds 1, the code, the message, 1, 2, and then both
     * entries. A null list writes only a single 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
            parcel.writeInt(responseData.size)
            // Entries are written one after another, so the constructor reads back exactly size
            // items through CityResponseFields.CREATOR.
            for (fields in responseData) {
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityListResponse> = object : Parcelable.Creator<CityListResponse> {
            override fun createFromParcel(`in`: Parcel): CityListResponse {
                return CityListResponse(`in`)
            }

            override fun newArray(size: Int): Array<CityListResponse?> {
                return arrayOfNulls<CityListResponse>(size)
            }
        }
    }

}
