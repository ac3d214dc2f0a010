/*
 * Models one emergency text entry with a nullable long id and a name, filled by Gson and parcelled
 * as a flag plus long, followed by the name string. Other models embed it inline inside their own
 * parcels.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EmergencyTextResponseFields(

    @SerializedName("iEmergencyTextId")
    var iEmergencyTextId: Long? = null,


    @SerializedName("vName")
    var vName: String? = null

) : Parcelable{
    /**
     * Reads a flag, then the long only when the flag is non-zero, then the name. This mirrors
     * writeToParcel exactly.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iEmergencyTextId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iEmergencyTextId!!)
        }
        // The name needs no flag, because writeString and readString carry null themselves.
        parcel.writeString(vName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmergencyTextResponseFields> {
        override fun createFromParcel(parcel: Parcel): EmergencyTextResponseFields {
            return EmergencyTextResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<EmergencyTextResponseFields?> {
            return arrayOfNulls(size)
        }
    }


}
