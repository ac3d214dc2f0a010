/*
 * Carries a group list API result (a code, a message and a GroupListResponseData payload) through
 * an Android Parcel. writeToParcel writes the code, the message and then the nested payload.
 * CREATOR reads them in the same order and hands the payload to GroupListResponseData's own
 * reader.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupListResponse(

    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: GroupListResponseData? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable non-string values are preceded by a 1/0 presence marker
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        } else {
            parcel.writeInt(0)
        }
        // The string needs no presence marker, because Parcel.writeString records null itself and
        // readString returns it.
        parcel.writeString(responseMessage)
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

    companion object CREATOR : Parcelable.Creator<GroupListResponse> {
        override fun createFromParcel(parcel: Parcel): GroupListResponse {
            return GroupListResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) GroupListResponseData.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<GroupListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
