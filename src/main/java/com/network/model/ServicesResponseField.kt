/*
 * Holds one service entry that Gson fills from the JSON keys iServiceId, vService and vImage, so
 * it can be passed between Android components as a Parcel. writeToParcel lays the three fields out
 * in a fixed order, and CREATOR reads them back in that same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ServicesResponseField(@SerializedName(value = "iServiceId")
                                 var iServiceId: Long? = null,
                                 @SerializedName(value = "vService")
                                 var vService: String? = null,
                                 @SerializedName(value = "vImage")
                                 var vImage: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int flag records whether the id exists, because a Long cannot be null in the
        // parcel: an id of 7 writes 1 then 7, while null writes only 0.
        if (iServiceId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iServiceId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vService)
        parcel.writeString(vImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServicesResponseField> {
        override fun createFromParcel(parcel: Parcel): ServicesResponseField {
            return ServicesResponseField(
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<ServicesResponseField?> {
            return arrayOfNulls(size)
        }
    }
}
