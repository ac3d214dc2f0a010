/*
 * Holds one city's id and name as read by Gson. It writes them to a Parcel as an id presence flag,
 * then the id as a long when present, then the name. The Parcel constructor reads the same
 * sequence, and CityListResponse calls both methods while parceling its list.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Parse city related fields of city list response
 */

data class CityResponseFields(@SerializedName("iCityId")

             var iCityId: Long? = null,
                         @SerializedName("vCityName")
             var vCityName: String? = null) :  Parcelable {

    /**
     * A zero flag yields a null id without reading a long, which matches the single 0 that
     * writeToParcel writes for a null id.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iCityId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iCityId!!)
        }
        parcel.writeString(vCityName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityResponseFields> = object : Parcelable.Creator<CityResponseFields> {
            override fun createFromParcel(parcel: Parcel): CityResponseFields {
                return CityResponseFields(parcel)
            }

            override fun newArray(size: Int): Array<CityResponseFields?> {
                return arrayOfNulls(size)
            }
        }
    }

}
