/*
 * Models a country record with an id, a name and an ISD code, which Gson fills from the JSON keys
 * named in the annotations, and lets it travel between Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: a presence
 * flag and a long id, then the name, then the ISD code.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CountryResponseFields(

    @SerializedName("iCountryId")
    var iCountryId: Long? = null,


    @SerializedName("vCountryName")
    var vCountryName: String? = null,


    @SerializedName("vISDCode")
    var vISDCode: String? = null

) : Parcelable {
    /**
     * A flag of 0 means the id was null and no long follows. Any other value reads the long: id 42
     * is written as 1 then 42L.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iCountryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iCountryId!!)
        }
        // Parcel.writeString accepts null and readString returns it, so the two string fields need
        // no presence flag.
        parcel.writeString(vCountryName)
        parcel.writeString(vISDCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryResponseFields> {
        override fun createFromParcel(parcel: Parcel): CountryResponseFields {
            return CountryResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<CountryResponseFields?> {
            return arrayOfNulls(size)
        }
    }


}
