/*
 * Carries one ad's detail record, filled by Gson from the JSON keys in the annotations, and lets
 * it travel inside an Android Parcel. writeToParcel writes the fields in declaration order, and
 * the private Parcel constructor reads them back in exactly that order. Both must be changed
 * together. Nullable numbers and nested objects get an int presence flag before their value.
 * Strings are written bare. Nested car, car-part and media objects serialise themselves through
 * their own writeToParcel and CREATOR, so their layouts are embedded inline in this one.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can use it, leaving any key absent from the JSON as null.
 */
data class AdsDetailResponseData(
    @SerializedName("iAdId") var iAdId: Long? = null,
    @SerializedName("vAdNo") var vAdNo: String? = null,
    @SerializedName("iUserId") var iUserId: Long? = null,
    @SerializedName("vName") var vName: String? = null,
    @SerializedName("vProfilePic") var vProfilePic: String? = null,
    @SerializedName("vVehiclePlateNo") var vVehiclePlateNo: String? = null,
    @SerializedName("tiAdType") var tiAdType: Int? = null,
    @SerializedName("price") var price: String? = null,
    @SerializedName("vCurrencyType") var vCurrencyType: String? = null,
    @SerializedName("iCreatedAt") var iCreatedAt: String? = null,
    @SerializedName("iModelYear") var iModelYear: Int? = null,
    @SerializedName("txDescription") var txDescription: String? = null,
    @SerializedName("vRemark") var vRemark: String? = null,
    @SerializedName("vOriginalLocation") var vOriginalLocation: String? = null,
    @SerializedName("dbLatitude") var dbLatitude: Double? = null,
    @SerializedName("dbLongitude") var dbLongitude: Double? = null,
    @SerializedName("tiIsSold") var tiIsSold: Int? = null,
    @SerializedName("vEmailId") var vEmailId: String? = null,
    @SerializedName("vISDCode") var vISDCode: String? = null,
    @SerializedName("vMobileNumber") var vMobileNumber: String? = null,
    @SerializedName("isExpire") var isExpire: Long? = null,
    @SerializedName("carDetail") var carDetail: AdsCarResponseFields? = null,
    @SerializedName("carPartDetail") var carPartDetail: AdsCarPartResponseFields? = null,
    @SerializedName("media") var media: List<AdsMediaResponseFields>? = null
) : Parcelable {
    // Each nullable value is preceded by an int flag: 1 = present, 0 = null.
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) AdsCarResponseFields.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) AdsCarPartResponseFields.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // The count is read only after the presence flag was 1. For two media items the stream
            // holds 1, 2, item, item. An empty list arrives as 1, 0 and is rebuilt as an empty
            // list rather than null.
            val size = parcel.readInt()
            val list = ArrayList<AdsMediaResponseFields>(size)
            repeat(size) { list.add(AdsMediaResponseFields.CREATOR.createFromParcel(parcel)) }
            list
        } else null
    )

    // Any reordering, added field or skipped flag here shifts every later read in the Parcel
    // constructor, which then misreads all the remaining fields.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A local copy is needed because a mutable property cannot be smart-cast to non-null. It
        // also keeps the checked value and the written value the same.
        val adId = this.iAdId
        if (adId != null) {
            parcel.writeInt(1)
            parcel.writeLong(adId)
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null and readString returns it, so strings need no separate
        // presence flag.
        parcel.writeString(vAdNo)
        val userId = this.iUserId
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeLong(userId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(vVehiclePlateNo)
        val adType = this.tiAdType
        if (adType != null) {
            parcel.writeInt(1)
            parcel.writeInt(adType)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(price)
        parcel.writeString(vCurrencyType)
        parcel.writeString(iCreatedAt)
        val modelYear = this.iModelYear
        if (modelYear != null) {
            parcel.writeInt(1)
            parcel.writeInt(modelYear)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(txDescription)
        parcel.writeString(vRemark)
        parcel.writeString(vOriginalLocation)
        val latitude = this.dbLatitude
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        val longitude = this.dbLongitude
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
        val isSold = this.tiIsSold
        if (isSold != null) {
            parcel.writeInt(1)
            parcel.writeInt(isSold)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vEmailId)
        parcel.writeString(vISDCode)
        parcel.writeString(vMobileNumber)
        val expire = this.isExpire
        if (expire != null) {
            parcel.writeInt(1)
            parcel.writeLong(expire)
        } else {
            parcel.writeInt(0)
        }
        val car = this.carDetail
        if (car != null) {
            parcel.writeInt(1)
            // The nested object appends its own fields directly after the flag. The reader relies
            // on AdsCarResponseFields.CREATOR consuming exactly what was written here.
            car.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val carPart = this.carPartDetail
        if (carPart != null) {
            parcel.writeInt(1)
            carPart.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val mediaList = this.media
        if (mediaList != null) {
            parcel.writeInt(1)
            // The size is written before the items so the reader knows how many nested records to
            // consume. A null list writes only the 0 flag and no size.
            parcel.writeInt(mediaList.size)
            for (item in mediaList) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    // Returns 0 because the contents are declared to contain no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
    // mechanism looks up to rebuild instances.
    companion object CREATOR : Parcelable.Creator<AdsDetailResponseData> {
        override fun createFromParcel(parcel: Parcel): AdsDetailResponseData {
            return AdsDetailResponseData(parcel)
        }

        /**
         * Supplies correctly typed arrays, with every slot null, when an array of these objects is
         * read from a Parcel.
         */
        override fun newArray(size: Int): Array<AdsDetailResponseData?> {
            return arrayOfNulls(size)
        }
    }

}
