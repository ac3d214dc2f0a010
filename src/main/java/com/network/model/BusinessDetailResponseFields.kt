/*
 * Holds one business record, with owner details, contact fields, an image reference, coordinates
 * and width and height values, read from JSON through Gson. It also flattens that record into an
 * Android Parcel. The parcel constructor reads back exactly what writeToParcel writes, field by
 * field in declaration order. BusinessDetailResponse embeds this layout inside its own, so
 * reordering, adding or removing a field here changes both layouts, and the reader and writer must
 * change together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BusinessDetailResponseFields(

    @SerializedName("iUserId"                      ) var iUserId                      : Long?           = null,
    @SerializedName("vCompnayName"                 ) var vCompnayName                 : String?         = null,
    @SerializedName("vTaxNumber"                   ) var vTaxNumber                   : String?         = null,
    @SerializedName("txAddress"                    ) var txAddress                    : String?         = null,
    @SerializedName("vCountry"                     ) var vCountry                     : String?         = null,
    @SerializedName("vCity"                        ) var vCity                        : String?         = null,
    @SerializedName("vPostNumber"                  ) var vPostNumber                  : String?         = null,
    @SerializedName("vFirstName"                   ) var vFirstName                   : String?         = null,
    @SerializedName("vSurName"                     ) var vSurName                     : String?         = null,
    @SerializedName("vEmailId"                     ) var vEmailId                     : String?         = null,
    @SerializedName("vISDCode"                     ) var vISDCode                     : String?         = null,
    @SerializedName("vMobileNumber"                ) var vMobileNumber                : String?         = null,
    @SerializedName("vBusinessImage"               ) var vBusinessImage               : String?         = null,
    @SerializedName("vWebsiteUrl"                  ) var vWebsiteUrl                  : String?         = null,
    @SerializedName("fLatitude"                    ) var fLatitude                    : Double?         = null,
    @SerializedName("fLongitude"                   ) var fLongitude                   : Double?         = null,
    @SerializedName("fWidth"                       ) var fWidth                       : Double?         = null,
    @SerializedName("fHeight"                      ) var fHeight                      : Double?         = null


) : Parcelable
{
    // Reads in the same order as writeToParcel: the flagged Long, then thirteen strings, then four
    // flagged Doubles. A mismatch shifts every later read onto the wrong bytes.
    constructor(parcel: Parcel) : this(
        if(parcel.readInt() != 0) parcel.readLong() else null,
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() != 0) parcel.readDouble() else null,
        if(parcel.readInt() != 0) parcel.readDouble() else null,
        if(parcel.readInt() != 0) parcel.readDouble() else null,
        if(parcel.readInt() != 0) parcel.readDouble() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // A Long has no null form in a Parcel, so a 1/0 int flag comes first. A null id writes
        // only 0, and the reader then skips readLong.
        iUserId?.run { parcel.writeInt(1); parcel.writeLong(this) } ?: parcel.writeInt(0)
        // writeString accepts null and readString returns it, so the String fields need no flag.
        parcel.writeString(vCompnayName)
        parcel.writeString(vTaxNumber)
        parcel.writeString(txAddress)
        parcel.writeString(vCountry)
        parcel.writeString(vCity)
        parcel.writeString(vPostNumber)
        parcel.writeString(vFirstName)
        parcel.writeString(vSurName)
        parcel.writeString(vEmailId)
        parcel.writeString(vISDCode)
        parcel.writeString(vMobileNumber)
        parcel.writeString(vBusinessImage)
        parcel.writeString(vWebsiteUrl)
        // Same flag scheme as the id. For a latitude of 12.5 this writes 1 and then 12.5. For a
        // null latitude it writes a single 0, and the constructor yields null without reading a
        // Double.
        fLatitude?.run { parcel.writeInt(1); parcel.writeDouble(this) } ?: parcel.writeInt(0)
        fLongitude?.run { parcel.writeInt(1); parcel.writeDouble(this) } ?: parcel.writeInt(0)
        fWidth?.run { parcel.writeInt(1); parcel.writeDouble(this) } ?: parcel.writeInt(0)
        fHeight?.run { parcel.writeInt(1); parcel.writeDouble(this) } ?: parcel.writeInt(0)
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int
    {
        return 0
    }

    // Because the companion object is named CREATOR, Kotlin exposes it as the static CREATOR field
    // that Android looks up when rebuilding this class from a Parcel.
    companion object CREATOR : Parcelable.Creator<BusinessDetailResponseFields>
    {
        override fun createFromParcel(parcel: Parcel): BusinessDetailResponseFields
        {
            return BusinessDetailResponseFields(parcel)
        }

        /**
         * Returns an array of the requested size that holds only nulls. Android fills it when it
         * unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<BusinessDetailResponseFields?>
        {
            return arrayOfNulls(size)
        }
    }

}
