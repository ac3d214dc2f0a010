/*
 * Wraps a response code, a message and an optional EmergencyTextListResponseData payload, which
 * Gson fills from the named JSON keys. Parcelling writes the code as a flag plus int, then the
 * message, then the payload as a flag plus its nested fields. The Parcel constructor reads them
 * back in that same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EmergencyTextResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,

    @SerializedName("responseData")
    var responseData: EmergencyTextListResponseData? = null

) : Parcelable {
    /**
     * Example: code null, message "ok" and no data are written as int 0, the string, then int 0.
     * On reading, both absent fields come back null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else EmergencyTextListResponseData.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        }
        parcel.writeString(responseMessage)
        if (responseData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Delegates to the payload's own writer. The payload's fields follow the flag
            // directly, matching the CREATOR call in the constructor.
            responseData!!.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmergencyTextResponse> {
        override fun createFromParcel(parcel: Parcel): EmergencyTextResponse {
            return EmergencyTextResponse(parcel)
        }

        override fun newArray(size: Int): Array<EmergencyTextResponse?> {
            return arrayOfNulls(size)
        }
    }


}
