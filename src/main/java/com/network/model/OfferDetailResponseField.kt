/*
 * Holds one offer's detail record, filled by Gson from the JSON keys named in each SerializedName,
 * and lets Android pass that record between components as a Parcel. writeToParcel flattens the
 * properties in declaration order and the Parcel constructor reads them back in exactly that
 * order, so any field added, removed or reordered must change in both places. Each nullable number
 * is preceded by an int flag so that null survives the trip, while strings rely on writeString and
 * readString carrying null themselves. The framework rebuilds instances through CREATOR.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor and a record
 * can be built from any subset of fields.
 */
data class OfferDetailResponseField (
    @SerializedName("iUserId")
    var iUserId : Long?=null,
    @SerializedName("iOfferId")
    var iOfferId : Long?=null,
    @SerializedName("iBusinessDetailId")
    var iBusinessDetailId : Long?=null,
    @SerializedName("iOfferCategoryId")
    var iOfferCategoryId : Long?=null,
    @SerializedName("vTitle")
    var vTitle : String?=null,
    @SerializedName("vPhoneNumber")
    var vPhoneNumber : String?=null,
    @SerializedName("vCategoryName")
    var vCategoryName : String?=null,
    @SerializedName("vOfferNumber")
    var vOfferNumber : String?=null,
    @SerializedName("vExpiryDate")
    var vExpiryDate : String?=null,
    @SerializedName("vExpiryTime")
    var vExpiryTime : String?=null,
    @SerializedName("vOffer")
    var vOffer : String?=null,
    @SerializedName("txDescription")
    var txDescription : String?=null,
    @SerializedName("vImage")
    var vImage : String?=null,
    @SerializedName("vMedia")
    var vMedia : String?=null,
    @SerializedName("iViews")
    var iViews : Int?=null,
    @SerializedName("vEmailId")
    var vEmailId : String?=null,
    @SerializedName("txLink")
    var txLink : String?=null,
    @SerializedName("iCreatedAt")
    var iCreatedAt : Int?=null,
    @SerializedName("vName")
    var vName : String?=null,
    @SerializedName("vISDCode")
    var vISDCode : String?=null,
    @SerializedName("vMobileNumber")
    var vMobileNumber : String?=null,
    @SerializedName("vCountry")
    var vCountry : String?=null,
    @SerializedName("fLatitude")
    var fLatitude : Float?=null,
    @SerializedName("fLongitude")
    var fLongitude : Float?=null
): Parcelable{

    // Reads strictly by position, mirroring writeToParcel; a flag of 0 means the value was never
    // written, so nothing more is read for that field. For example, if iUserId was null the first
    // readInt returns 0, iUserId becomes null, and the next readInt is iOfferId's flag.
    constructor( parcel: Parcel): this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        if (parcel.readInt() == 0) null else parcel.readFloat()
    )

     override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes flag 1 followed by the value, or flag 0 alone; the !! is needed because a mutable
        // var cannot be smart-cast after the null check.
        if (this.iUserId != null){parcel.writeInt(1)
            parcel.writeLong(this.iUserId!!)
        }else{
            parcel.writeInt(0)
        }

         if (this.iOfferId != null){parcel.writeInt(1)
             parcel.writeLong(this.iOfferId!!)
         }else{
             parcel.writeInt(0)
         }

         if (this.iBusinessDetailId != null){parcel.writeInt(1)
             parcel.writeLong(this.iBusinessDetailId!!)
         }else{
             parcel.writeInt(0)
         }

         if (this.iOfferCategoryId != null){parcel.writeInt(1)
             parcel.writeLong(this.iOfferCategoryId!!)
         }else{
             parcel.writeInt(0)
         }
         // Strings go out without a flag, and a null string is read back as null.
         parcel.writeString(this.vTitle)
         parcel.writeString(this.vPhoneNumber)
         parcel.writeString(this.vCategoryName)
         parcel.writeString(this.vOfferNumber)
         parcel.writeString(this.vExpiryDate)
         parcel.writeString(this.vExpiryTime)
         parcel.writeString(this.vOffer)
         parcel.writeString(this.txDescription)
         parcel.writeString(this.vImage)
         parcel.writeString(this.vMedia)

         // iViews and iCreatedAt are Int, so they use writeInt and take the readInt slots in the
         // constructor.
         if (this.iViews != null){
             parcel.writeInt(1)
             parcel.writeInt(this.iViews!!)
         }else{parcel.writeInt(0)}
         parcel.writeString(this.vEmailId)
         parcel.writeString(this.txLink)

         if (this.iCreatedAt != null){
             parcel.writeInt(1)
             parcel.writeInt(this.iCreatedAt!!)
         }else{parcel.writeInt(0)}
         parcel.writeString(this.vName)
         parcel.writeString(this.vISDCode)
         parcel.writeString(this.vMobileNumber)
         parcel.writeString(this.vCountry)

         // The coordinates are written last, so they must stay last in the constructor's argument
         // list as well.
         if (this.fLatitude != null){
             parcel.writeInt(1)
             parcel.writeFloat(this.fLatitude!!)
         }else{parcel.writeInt(0)}

         if (this.fLongitude != null){
             parcel.writeInt(1)
             parcel.writeFloat(this.fLongitude!!)
         }else{parcel.writeInt(0)}
    }

    // Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that Kotlin emits the static CREATOR field that Parcelable
    // unmarshalling looks up.
    companion object CREATOR : Parcelable.Creator<OfferDetailResponseField> {
        override fun createFromParcel(parcel: Parcel): OfferDetailResponseField {
            return OfferDetailResponseField(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, to be filled by the caller.
         */
        override fun newArray(size: Int): Array<OfferDetailResponseField?> {
            return arrayOfNulls(size)
        }
    }

}
