/*
 * Holds one vehicle colour, an id plus a code string, as Gson decodes it; each field stays null
 * when its JSON key is absent.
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
data class VehicleColorResponseFields (

	@field:SerializedName("iVehicleColorId")
	var iVehicleColorId: Long? = null,

	@field:SerializedName("vVehicleColorCode")
	var vVehicleColorCode: String? = null

) : Parcelable
