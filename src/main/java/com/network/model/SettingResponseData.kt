/*
 * Carries two optional integer settings, ad_expiration and trafic_situation, from JSON and through
 * a Parcel. SettingResponse writes this object inline inside its own parcel.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SettingResponseData(@SerializedName(value = "ad_expiration")
                               var adExpiration: Int? = null,
                               @SerializedName(value = "trafic_situation")
                               var traficSituation: Int? = null) : Parcelable {

    /**
     * Each field is written as a flag int followed by its value only when present. With both
     * fields set, four ints are written; with both null, only two.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (adExpiration != null) {
            parcel.writeInt(1)
            parcel.writeInt(adExpiration!!)
        } else {
            parcel.writeInt(0)
        }
        if (traficSituation != null) {
            parcel.writeInt(1)
            parcel.writeInt(traficSituation!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SettingResponseData> {
        override fun createFromParcel(parcel: Parcel): SettingResponseData {
            // Reads happen in write order, and each flag decides whether the next int is this
            // field's value or the next field's flag.
            return SettingResponseData(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<SettingResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
