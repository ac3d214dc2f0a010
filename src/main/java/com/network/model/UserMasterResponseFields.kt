/*
 * Carries the signed-in user's profile in two forms: Gson fills it from JSON by the serialized
 * names, and it goes between screens as a Parcelable. The parcel is written and read by position
 * alone. writeToParcel walks the 27 values of values() in order, and CREATOR hands the same number
 * of reads to the constructor in the same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's own profile: the `responseData` of sign-in, sign-up and profile edits,
 * kept as JSON in the preference USER_PREF and handed between screens as the extra RESPONSE.
 */
data class UserMasterResponseFields(
    @SerializedName("iUserId") var iUserId: Long? = null,
    @SerializedName("vName") var vName: String? = null,
    @SerializedName("vProfilePic") var vProfilePic: String? = null,
    @SerializedName("vAccessToken") var vAccessToken: String? = null,
    @SerializedName("vEmailId") var vEmailId: String? = null,
    @SerializedName("vISDCode") var vISDCode: String? = null,
    @SerializedName("vMobileNumber") var vMobileNumber: String? = null,
    @SerializedName("vCity") var vCity: String? = null,
    @SerializedName("vCountry") var vCountry: String? = null,
    @SerializedName("dDOB") var dDOB: String? = null,
    @SerializedName("vWebSite") var vWebSite: String? = null,
    @SerializedName("vFrontLine") var vFrontLine: String? = null,
    @SerializedName("vQrCodeImg") var vQrCodeImg: String? = null,
    @SerializedName("vehicle") var vehicle: String? = null,
    @SerializedName("vehicleType") var vehicleType: String? = null,
    @SerializedName("vehicleTypeEn") var vehicleTypeEn: String? = null,
    @SerializedName("vehicleTypeRu") var vehicleTypeRu: String? = null,
    @SerializedName("tiGender") var tiGender: Int? = null,
    @SerializedName("tiPedastrain") var tiPedastrain: Int? = null,
    @SerializedName("tiIsAddedProfId") var tiIsAddedProfId: Int? = null,
    @SerializedName("tiUserType") var tiUserType: Int? = null,
    @SerializedName("tiIsProxomity") var tiIsProxomity: Int? = null,
    @SerializedName("iServiceId") var iServiceId: Int? = null,
    @SerializedName("iProximity") var iProximity: Int? = null,
    @SerializedName("totalAdsCount") var totalAdsCount: Int? = null,
    @SerializedName("totalOfferCount") var totalOfferCount: Int? = null,
    @SerializedName("totalVehicleCount") var totalVehicleCount: Int? = null
) : Parcelable {
    // The order here must match the constructor. A new field needs an entry in this list and one
    // more next() in createFromParcel, each at the same position.
    private fun values(): List<Any?> = listOf(iUserId, vName, vProfilePic, vAccessToken, vEmailId,
        vISDCode, vMobileNumber, vCity, vCountry, dDOB, vWebSite, vFrontLine, vQrCodeImg, vehicle,
        vehicleType, vehicleTypeEn, vehicleTypeRu, tiGender, tiPedastrain, tiIsAddedProfId,
        tiUserType, tiIsProxomity, iServiceId, iProximity, totalAdsCount, totalOfferCount,
        totalVehicleCount)

    // Every field is written with writeValue, which keeps nulls, in the constructor's order.
    override fun writeToParcel(parcel: Parcel, flags: Int) = values().forEach { parcel.writeValue(it) }

    // Returns 0 because none of the fields is a file descriptor.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserMasterResponseFields> {
            override fun createFromParcel(parcel: Parcel): UserMasterResponseFields {
                // Reads the next value with readValue. The cast is unchecked, so a right answer
                // depends only on the write order.
                fun <T> next(): T = @Suppress("UNCHECKED_CAST") (parcel.readValue(javaClass.classLoader) as T)
                // Kotlin evaluates arguments left to right. The first read fills iUserId, the 14th
                // fills vehicle, and the 27th fills totalVehicleCount, matching values().
                return UserMasterResponseFields(next(), next(), next(), next(), next(), next(),
                    next(), next(), next(), next(), next(), next(), next(), next(), next(), next(),
                    next(), next(), next(), next(), next(), next(), next(), next(), next(), next(),
                    next())
            }

            // Returns an array of the given size with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<UserMasterResponseFields>(size)
        }
    }
}
