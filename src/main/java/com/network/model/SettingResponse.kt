/*
 * Wraps a settings call result with a response code, a message and an optional SettingResponseData
 * payload, each filled by Gson from its named JSON key. writeToParcel and CREATOR must agree field
 * by field. The nested payload is written inline through its own writeToParcel and rebuilt by its
 * CREATOR.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SettingResponse(@SerializedName(value = "responseCode")
                           var responseCode: Int? = null,
                           @SerializedName(value = "responseMessage")
                           var responseMessage: String? = null,
                           @SerializedName(value = "responseData")
                           var responseData: SettingResponseData? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        // The payload is flattened into this same parcel after a 1 flag. A null payload costs one
        // 0 int, and the reader then skips payload parsing.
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

    companion object CREATOR : Parcelable.Creator<SettingResponse> {
        override fun createFromParcel(parcel: Parcel): SettingResponse {
            return SettingResponse(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) SettingResponseData.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<SettingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
