/*
 * Holds one mute record, with two user ids, a name and an iCreatedAt value, for Gson parsing and
 * Parcel transfer. writeToParcel and CREATOR.createFromParcel use the same field order.
 * MuteUnmuteResponse calls both for each list entry, so any change here shifts the stream that the
 * parent reads.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MuteUnmuteResponseData(
    @SerializedName("iMuteUserId")
    var iMuteUserId: Int? = null,
    @SerializedName("iMuteToUserId")
    var iMuteToUserId: Int? = null,
    @SerializedName("vName")
    var vName: String? = null,
    @SerializedName("iCreatedAt")
    var iCreatedAt: Int? = null

) : Parcelable {
    // Each nullable Int is preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val iMuteUserId = iMuteUserId
        if (iMuteUserId != null) {
            parcel.writeInt(1)
            parcel.writeInt(iMuteUserId)
        } else {
            parcel.writeInt(0)
        }
        val iMuteToUserId = iMuteToUserId
        if (iMuteToUserId != null) {
            parcel.writeInt(1)
            parcel.writeInt(iMuteToUserId)
        } else {
            parcel.writeInt(0)
        }
        // vName is written without a flag because writeString records null on its own, and the
        // reader calls readString at the same position.
        parcel.writeString(vName)
        val iCreatedAt = iCreatedAt
        if (iCreatedAt != null) {
            parcel.writeInt(1)
            parcel.writeInt(iCreatedAt)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For iMuteUserId = 5 and iMuteToUserId = null, the reader sees 1, 5, then 0, and builds the
     * ids as 5 and null.
     */
    companion object CREATOR : Parcelable.Creator<MuteUnmuteResponseData> {
        override fun createFromParcel(parcel: Parcel): MuteUnmuteResponseData {
            return MuteUnmuteResponseData(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<MuteUnmuteResponseData?> {
            return arrayOfNulls(size)
        }
    }

}
