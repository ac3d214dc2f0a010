/*
 * Holds one manufacture year entry, which Gson fills from the JSON keys in @SerializedName and
 * which moves between components as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order: the id first, then the year.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One manufacture year of the vehicle-info lists; read inline through CREATOR by
 * VehicleInfoAdsResponseFields.
 */
data class VehicleYearResponseFields(
    @SerializedName("iManufactureYearId") var iManufactureYearId: Long? = null,
    @SerializedName("iManufactureYears") var iManufactureYears: Int? = null
) : Parcelable {
    /**
     * writeValue tags each value with its type, so a null id or year is written and read back as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(iManufactureYearId)
        parcel.writeValue(iManufactureYears)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VehicleYearResponseFields> {
            override fun createFromParcel(parcel: Parcel) = VehicleYearResponseFields(
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readValue(Int::class.java.classLoader) as Int?
            )

            override fun newArray(size: Int) = arrayOfNulls<VehicleYearResponseFields>(size)
        }
    }
}
