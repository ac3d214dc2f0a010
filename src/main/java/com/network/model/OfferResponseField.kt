/*
 * Holds one offer record, filled by Gson from the JSON keys named in each @SerializedName, and
 * lets it pass between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order by constructor
 * position, so any field added, removed or moved must change in both places together. Nullable
 * numbers are written as a 0/1 presence flag followed by the value only when present. Strings go
 * through writeString, which carries null by itself.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferResponseField(

        @SerializedName("iOfferId")
        var iOfferId: Long? = null,

        @SerializedName("iBusinessDetailId")
        var iBusinessDetailId: Long? = null,

        @SerializedName("iOfferCategoryId")
        var iOfferCategoryId: Long? = null,

        @SerializedName("vTitle")
        var vTitle: String? = null,

        @SerializedName("vPhoneNumber")
        var vPhoneNumber: String? = null,

        @SerializedName("vCategoryName")
        var vCategoryName: String? = null,

        @SerializedName("vOfferNumber")
        var vOfferNumber: String? = null,

        @SerializedName("vExpiryDate")
        var vExpiryDate: String? = null,

        @SerializedName("vExpiryTime")
        var vExpiryTime: String? = null,

        @SerializedName("vOffer")
        var vOffer: String? = null,

        @SerializedName("txDescription")
        var txDescription: String? = null,

        @SerializedName("vImage")
        var vImage: String? = null,

        @SerializedName("vMedia")
        var vMedia: String? = null,

        @SerializedName("iViews")
        var iViews: Int? = null,

        @SerializedName("vEmailId")
        var vEmailId: String? = null,

        @SerializedName("txLink")
        var txLink: String? = null,

        @SerializedName("iCreatedAt")
        var iCreatedAt: Int? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes only the 0 flag and no long, so the reader must skip readLong on 0. For
        // example, iOfferId = 42 writes 1 then 42L, while null writes just 0.
        if (iOfferId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iOfferId!!)
        }

        if (iBusinessDetailId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iBusinessDetailId!!)
        }

        if (iOfferCategoryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(iOfferCategoryId!!)
        }

        // These ten strings fill constructor positions 4 to 13 in createFromParcel, so their order
        // here must match that list exactly.
        parcel.writeString(vTitle)
        parcel.writeString(vPhoneNumber)
        parcel.writeString(vCategoryName)
        parcel.writeString(vOfferNumber)
        parcel.writeString(vExpiryDate)
        parcel.writeString(vExpiryTime)
        parcel.writeString(vOffer)
        parcel.writeString(txDescription)
        parcel.writeString(vImage)
        parcel.writeString(vMedia)

        // iViews is an Int, so it is written with writeInt. The reader uses readInt at the same
        // position, and mixing in a long here would shift every later read.
        if (iViews == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(iViews!!)
        }

        parcel.writeString(vEmailId)
        parcel.writeString(txLink)

        if (iCreatedAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(iCreatedAt!!)
        }
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferResponseField> = object : Parcelable.Creator<OfferResponseField> {
            // Kotlin evaluates arguments left to right, so these reads run in the same sequence as
            // the writes. Each flag readInt is followed by a value read only when the flag is
            // nonzero.
            override fun createFromParcel(source: Parcel): OfferResponseField = OfferResponseField(
                    if(source.readInt() == 0) null else source.readLong(),
                    if(source.readInt() == 0) null else source.readLong(),
                    if(source.readInt() == 0) null else source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if(source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    source.readString(),
                    if(source.readInt() == 0) null else source.readInt()
            )

            override fun newArray(size: Int): Array<OfferResponseField?> = arrayOfNulls(size)
        }
    }
}
