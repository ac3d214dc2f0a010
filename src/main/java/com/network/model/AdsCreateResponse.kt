/*
 * Wraps a create-ad reply, a code, a message and an optional AdsCreateResponseFields payload, so
 * it can be parcelled between Android components. The payload is written inline behind a presence
 * flag rather than through writeParcelable, so createFromParcel calls the payload's own CREATOR at
 * the same position.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdsCreateResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: AdsCreateResponseFields? = null
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(responseMessage)
        // When responseData is null only flag 0 is written, and the reader leaves it null without
        // consuming payload bytes.
        if (responseData != null) {
            parcel.writeInt(1)
            responseData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsCreateResponse> {
        override fun createFromParcel(parcel: Parcel): AdsCreateResponse {
            return AdsCreateResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) AdsCreateResponseFields.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<AdsCreateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
