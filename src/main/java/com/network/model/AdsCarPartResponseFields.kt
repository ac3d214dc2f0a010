/*
 * Describes one car part entry of an ad: two Long ids, vPartType, an Int stored under tiIsNew, and
 * vPartTitle. Gson fills the fields from the JSON keys named in SerializedName, and the Parcelable
 * methods carry the object between Android components. The parcel layout goes by position: the
 * iAdCarId flag and value, the iAdId flag and value, vPartType, the tiIsNew flag and value, then
 * vPartTitle.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsCarPartResponseFields(
    @SerializedName("iAdCarId")
    var iAdCarId: Long? = null,
    @SerializedName("iAdId")
    var iAdId: Long? = null,
    @SerializedName("vPartType")
    var vPartType: String? = null,
    @SerializedName("tiIsNew")
    var tiIsNew: Int? = null,
    @SerializedName("vPartTitle")
    var vPartTitle: String? = null
) : Parcelable {
    /**
     * Reads must match the write order exactly; for example, swapping the two id blocks would
     * silently exchange the iAdCarId and iAdId values.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    )

    // Nullable numbers are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val iAdCarId = iAdCarId
        if (iAdCarId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iAdCarId)
        } else {
            parcel.writeInt(0)
        }
        val iAdId = iAdId
        if (iAdId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iAdId)
        } else {
            parcel.writeInt(0)
        }
        // Strings are written without a flag because writeString accepts null.
        parcel.writeString(vPartType)
        val tiIsNew = tiIsNew
        if (tiIsNew != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiIsNew)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vPartTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsCarPartResponseFields> {
        override fun createFromParcel(parcel: Parcel): AdsCarPartResponseFields {
            return AdsCarPartResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<AdsCarPartResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
