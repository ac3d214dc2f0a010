/*
 * Pairs a vehicle colour code with its colour name, both mapped by Gson from JSON and passed
 * between Android components as a Parcelable.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VehicleAdsColorResponseFields
    (
    @SerializedName("vVehicleColorCode")
    var vVehicleColorCode: String? = null,

    @SerializedName("vVehicleColorName")
    var vVehicleColorName: String? = null) : Parcelable {

    // Reads the two strings in the order writeToParcel writes them; no markers are needed because
    // a null string is written and read back as null.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The code must be written before the name to match the constructor's read order.
            writeString(vVehicleColorCode)
            writeString(vVehicleColorName)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VehicleAdsColorResponseFields> {
            override fun createFromParcel(parcel: Parcel) = VehicleAdsColorResponseFields(parcel)
            override fun newArray(size: Int) = arrayOfNulls<VehicleAdsColorResponseFields>(size)
        }

    }
}
