/*
 * Wraps a response code, a message and a nested GarageListResponseData, and parcels all three. The
 * code and the nested data each get a 1/0 presence flag. The message relies on Parcel's own string
 * null handling. When present, the nested data is written by its own writeToParcel and rebuilt by
 * its CREATOR, so this class depends on that class keeping its read and write in step.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GarageListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: GarageListResponseData? = null
) : Parcelable {
    /**
     * The flag for responseData is read first. When that flag is 0, the nested CREATOR is not
     * called, and no further bytes are consumed for it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) GarageListResponseData.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val responseCode = responseCode
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        // Writing the 1 flag before the nested bytes lets the constructor tell a null responseData
        // apart from present data.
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

    companion object CREATOR : Parcelable.Creator<GarageListResponse> {
        override fun createFromParcel(parcel: Parcel): GarageListResponse {
            return GarageListResponse(parcel)
        }

        override fun newArray(size: Int): Array<GarageListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
