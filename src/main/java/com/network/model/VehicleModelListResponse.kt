/*
 * Wraps a vehicle model list reply, pairing a numeric code and message with the model entries Gson
 * reads from responseData.
 */
package com.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VehicleModelListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: List<VehicleModelResponseFields>? = null
) : Parcelable
