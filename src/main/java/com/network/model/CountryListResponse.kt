/*
 * Wraps a reply listing country entries, together with a code and message, and serializes it to a
 * Parcel. The list is stored as a flag, then a count, then each entry back to back. The
 * constructor uses that count to decide how many entries to rebuild through
 * CountryResponseFields.CREATOR.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CountryListResponse(@SerializedName("responseCode") var responseCode: Int? = null,
                               @SerializedName("responseMessage") var responseMessage: String? = null,
                               @SerializedName("responseData") var responseData: List<CountryResponseFields>? = null) : Parcelable {
    // Nullable values are preceded by a presence flag; the list is written as its size followed by the items
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) MutableList(parcel.readInt()) { CountryResponseFields.CREATOR.createFromParcel(parcel) } else null) {
    }

    /**
     * Two countries produce 1, 2, entry, entry, and the reader's MutableList(2) calls CREATOR
     * twice. An empty list writes 1, 0 and comes back as an empty list, not null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        if (responseData != null) {
            parcel.writeInt(1)
            // The size must come before the items, because the reader builds the list from this
            // count before reading any entry.
            parcel.writeInt(responseData!!.size)
            for (rd in responseData!!) {
                rd.writeToParcel(parcel, 0)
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
        val CREATOR = object : Parcelable.Creator<CountryListResponse> {
            override fun createFromParcel(parcel: Parcel): CountryListResponse {
                return CountryListResponse(parcel)
            }

            override fun newArray(size: Int): Array<CountryListResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
