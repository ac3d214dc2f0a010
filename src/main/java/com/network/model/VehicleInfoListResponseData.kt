/*
 * Carries vehicle type, brand, color and year lists, which Gson fills from the JSON keys named in
 * each annotation.
 */
package com.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A missing key leaves its list null rather than empty.
 */
@Parcelize
data class VehicleInfoListResponseData(
    @SerializedName("vehicleTypes")
    var vehicleTypes: List<VehicleTypeResponseFields>? = null,
    @SerializedName("vehicleBrands")
    var vehicleBrands: List<VehicleBrandResponseFields>? = null,
    @SerializedName("vehicleColors")
    var vehicleColors: List<VehicleColorResponseFields>? = null,
    @SerializedName("vehicleYears")
    var vehicleYears: List<VehicleYearResponseFields>? = null
) : Parcelable
