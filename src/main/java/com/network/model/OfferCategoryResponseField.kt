/*
 * Holds one offer category, an id and a name, and copies it through an Android Parcel. The Long id
 * is written as an int presence flag followed by the long, and the name is written as a string
 * that may be null. createFromParcel reads them back in that same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferCategoryResponseField(
    @SerializedName("iOfferCategoryId")
    var iOfferCategoryId:Long?=null,

    @SerializedName("vName")
    var vName:String?=null
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iOfferCategoryId!=null)
        {
            parcel.writeInt(1)
            // The flag is an int but the value is a long, so after a flag of 1 the reader must use
            // readLong to stay aligned.
            parcel.writeLong(iOfferCategoryId!!)
        }else{
            parcel.writeInt(0)
        }

        parcel.writeString(vName)
    }

    companion object CREATOR : Parcelable.Creator<OfferCategoryResponseField> {
        override fun createFromParcel(parcel: Parcel): OfferCategoryResponseField {
            // The id is preceded by a presence flag (1 = present, 0 = null)
            return OfferCategoryResponseField(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<OfferCategoryResponseField?> {
            return arrayOfNulls(size)
        }
    }
}
