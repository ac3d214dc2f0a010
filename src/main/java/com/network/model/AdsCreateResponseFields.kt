/*
 * Carries the id of a created ad and parcels it as an int presence flag followed by the long
 * value.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdsCreateResponseFields(
    @SerializedName("iAdId")
    var iAdId: Long? = null): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iAdId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iAdId!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsCreateResponseFields> {
        override fun createFromParcel(parcel: Parcel): AdsCreateResponseFields {
            // Flag 0 yields null; otherwise the next long becomes iAdId. AdsCreateResponse depends
            // on this exact read sequence when it parses this object inline.
            return AdsCreateResponseFields(if (parcel.readInt() != 0) parcel.readLong() else null)
        }

        override fun newArray(size: Int): Array<AdsCreateResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
