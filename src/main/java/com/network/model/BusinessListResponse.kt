/*
 * Wraps a whole server reply, with its code, message and payload, so the reply can be parceled as
 * one object. The payload is written inline after its flag, and createFromParcel rebuilds it
 * through BusinessListResponseField.CREATOR, which must consume exactly what that class's
 * writeToParcel wrote.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessListResponse(@SerializedName("responseCode") var responseCode: Int? = null,
                                @SerializedName("responseMessage") var responseMessage: String? = null,
                                @SerializedName("responseData") var responseData: BusinessListResponseField? = null) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value when present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy allows a smart cast of the nullable var to Int.
        val responseCode = this.responseCode
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        val responseData = this.responseData
        if (responseData != null) {
            parcel.writeInt(1)
            // The nested object is written inline rather than through writeParcelable, so no class
            // name is stored, and the reader must already know to use BusinessListResponseField.
            responseData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessListResponse> = Creator()
    }

    class Creator : Parcelable.Creator<BusinessListResponse> {
        override fun createFromParcel(parcel: Parcel): BusinessListResponse {
            // The reads follow the write order: a flag and code, the message, then a flag and the
            // nested payload.
            return BusinessListResponse(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) BusinessListResponseField.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<BusinessListResponse?> {
            return arrayOfNulls(size)
        }
    }

}
