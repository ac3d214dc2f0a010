/*
 * Wraps an offer-detail reply, made of a responseCode, a responseMessage and one
 * OfferDetailResponseField, for Gson decoding and Android Parcel transfer. writeToParcel emits a
 * presence flag and the Int code, then the message string, then a flag and the nested field's
 * values inline. createFromParcel reads the same sequence and hands the nested part to
 * OfferDetailResponseField.CREATOR.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferDetailResponse(
    @SerializedName("responseCode")
    var responseCode:Int?=null,

    @SerializedName("responseMessage")
    var responseMessage:String?=null,

    @SerializedName("responseData")
    var responseData:OfferDetailResponseField?=null
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null code writes only the 0 flag, so the stream is one int shorter than when a code is
        // present.
        if (responseCode!=null)
        {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        }else{
            parcel.writeInt(0)
        }

        parcel.writeString(responseMessage)

        if (responseData!=null)
        {
            parcel.writeInt(1)
            // The nested values follow the flag directly, and OfferDetailResponseField.CREATOR
            // must consume exactly what this call writes for later reads to line up.
            responseData!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfferDetailResponse> {
        override fun createFromParcel(parcel: Parcel): OfferDetailResponse {
            // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
            return OfferDetailResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) OfferDetailResponseField.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<OfferDetailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
