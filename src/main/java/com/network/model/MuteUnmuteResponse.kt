/*
 * Wraps a mute/unmute API reply, made of a code, a message and a list of MuteUnmuteResponseData
 * entries, parsed by Gson and passable through a Parcel. CREATOR sits above writeToParcel in the
 * source, but it must still read the fields in the order writeToParcel writes them: code, message,
 * then the list.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MuteUnmuteResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: List<MuteUnmuteResponseData>? = null

) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MuteUnmuteResponse> {
        override fun createFromParcel(parcel: Parcel): MuteUnmuteResponse {
            return MuteUnmuteResponse(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The count read here is the size written just after the list's presence
                        // flag. Each entry is then rebuilt by MuteUnmuteResponseData.CREATOR,
                        // which must read exactly what that class's writeToParcel writes.
                        val size = parcel.readInt()
                        val list = ArrayList<MuteUnmuteResponseData>(size)
                        repeat(size) {
                            list.add(MuteUnmuteResponseData.CREATOR.createFromParcel(parcel))
                        }
                        list
                    } else null
            )
        }

        override fun newArray(size: Int): Array<MuteUnmuteResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
            parcel.writeInt(responseData.size)
            for (data in responseData) {
                data.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }
}
