/*
 * Holds one reply to an ad-list request: a response code, a message and an AdsListResponseData
 * page, with Gson mapping JSON keys through SerializedName. writeToParcel writes the code, message
 * and page in that order, and CREATOR.createFromParcel reads them back in the same order. The page
 * delegates to the parcel code of AdsListResponseData, which in turn writes every ad record.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: AdsListResponseData? = null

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
        // A null message is carried by writeString itself, with no flag before it.
        parcel.writeString(responseMessage)
        val responseData = this.responseData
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

    companion object CREATOR : Parcelable.Creator<AdsListResponse> {
        override fun createFromParcel(parcel: Parcel): AdsListResponse {
            // The arguments are read left to right, matching the order of the writes; a null code
            // comes back as null, not 0.
            return AdsListResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) AdsListResponseData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<AdsListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
