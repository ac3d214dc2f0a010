/*
 * Holds one reply to an ad-detail request: a response code, a message and an AdsDetailResponseData
 * payload, with Gson filling each field from the JSON key in its SerializedName. The Parcelable
 * part lets the reply cross Android component boundaries. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order (code, message, payload), or
 * each later read lands on the wrong value.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsDetailResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: AdsDetailResponseData? = null

) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val responseCode = this.responseCode
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode)
        } else {
            parcel.writeInt(0)
        }
        // writeString records null on its own, so the message needs no separate presence flag.
        parcel.writeString(responseMessage)
        val responseData = this.responseData
        if (responseData != null) {
            parcel.writeInt(1)
            // The payload is written inline, so AdsDetailResponseData.CREATOR must read back
            // exactly what this call writes.
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsDetailResponse> {
        override fun createFromParcel(parcel: Parcel): AdsDetailResponse {
            // Kotlin evaluates these arguments left to right, which keeps the reads in the order
            // they were written.
            return AdsDetailResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) AdsDetailResponseData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<AdsDetailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
