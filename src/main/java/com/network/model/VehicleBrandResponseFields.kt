/*
 * Holds one vehicle brand decoded from JSON by Gson, linked to a vehicle type by id, and made
 * Parcelable by @Parcelize so it can be passed in a Bundle.
 */
package com.network.model

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Keep
@SuppressLint("ParcelCreator")
@Parcelize
data class VehicleBrandResponseFields(

	@field:SerializedName("iVehicleBrandId")
	var iVehicleBrandId: Long? = null,

	@field:SerializedName("vVehicleBrandName")
	var vVehicleBrandName: String? = null,

	@field:SerializedName("iVehicleTypeId")
	var iVehicleTypeId: Long? = null

) : Parcelable
