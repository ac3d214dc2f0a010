/*
 * Describes one vehicle image as an id and an image string, decoded by Gson and made Parcelable by
 * @Parcelize for passing between components.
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
data class VehicleImageField(
	@field:SerializedName("iVehicleImagesId")
	var iVehicleImagesId: Long? = null,
	@field:SerializedName("vImage")
	var vImage: String? = null
) : Parcelable
