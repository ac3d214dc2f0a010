/*
 * Wraps a vehicle info ads reply: Gson fills a numeric code, a message and the nested
 * VehicleInfoAdsResponseFields payload, each left null when its key is missing.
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
data class VehicleInfoAdsResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: VehicleInfoAdsResponseFields? = null
) : Parcelable
