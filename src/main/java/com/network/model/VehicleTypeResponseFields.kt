/*
 * One vehicle type entry with a nullable numeric id and name, parcelable for passing between
 * Android components.
 */
package com.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VehicleTypeResponseFields(
    @SerializedName("iVehicleTypeId")
    var iVehicleTypeId: Long? = null,
    @SerializedName("vVehicleName")
    var vVehicleName: String? = null
) : Parcelable
