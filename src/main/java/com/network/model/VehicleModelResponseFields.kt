/*
 * One vehicle model entry, holding a nullable numeric id and name read from the same-named JSON
 * keys.
 */
package com.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VehicleModelResponseFields(
    @SerializedName("iVehicleModelId")
    var iVehicleModelId: Long? = null,
    @SerializedName("vVehicleModelName")
    var vVehicleModelName: String? = null
) : Parcelable
