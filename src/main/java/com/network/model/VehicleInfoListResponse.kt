/*
 * Holds a response code, a message and vehicle list data parsed by Gson, and writes them into an
 * Android Parcel and reads them back in one fixed order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VehicleInfoListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: VehicleInfoListResponseData? = null
) : Parcelable {

    /**
     * Each nullable non-string field is preceded by an int flag. A responseCode of 200 writes 1
     * then 200, while null writes only 0. responseMessage needs no flag because writeString
     * encodes null itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag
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
            parcel.writeParcelable(responseData, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VehicleInfoListResponse> {
        override fun createFromParcel(parcel: Parcel): VehicleInfoListResponse {
            // Kotlin evaluates constructor arguments left to right, so the flag reads interleave
            // with the value reads in the order writeToParcel wrote them. Reordering these
            // arguments would misread the parcel.
            return VehicleInfoListResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readParcelable<VehicleInfoListResponseData>(VehicleInfoListResponseData::class.java.classLoader) else null
            )
        }

        override fun newArray(size: Int): Array<VehicleInfoListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleInfoListResponse> = Creator()
    }
}
