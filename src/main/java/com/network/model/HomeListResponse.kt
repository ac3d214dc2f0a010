/*
 * Wraps a response code, a message and a nested HomeListResponseData payload parsed by Gson, and
 * flattens them into a Parcel in a fixed order that createFromParcel reads back the same way.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class HomeListResponse(
        @SerializedName("responseCode") var responseCode: Int? = null,
        @SerializedName("responseMessage") var responseMessage: String? = null,
        @SerializedName("responseData") var responseData: HomeListResponseData? = null
): Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        responseCode?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(responseMessage)
        // The nested payload is written inline after its presence flag, so the reader passes the
        // same Parcel to HomeListResponseData.CREATOR, which must consume exactly what this
        // writeToParcel call produced.
        responseData?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HomeListResponse> {
        override fun createFromParcel(parcel: Parcel) = HomeListResponse(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) HomeListResponseData.CREATOR.createFromParcel(parcel) else null
        )
        override fun newArray(size: Int) = arrayOfNulls<HomeListResponse?>(size)
    }
}
