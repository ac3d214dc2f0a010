/*
 * Holds an offer-category reply with a code, a message and a nested OfferCategoryResponseData,
 * filled from JSON through the Gson SerializedName keys and copied across an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must agree item by item. The order is a presence flag
 * and the Int code, then the message string, then a flag and the nested data written inline.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferCategoryResponse(
    @SerializedName("responseCode")
    var responseCode:Int?=null,

    @SerializedName("responseMessage")
    var responseMessage:String?=null,

    @SerializedName("responseData")
    var responseData:OfferCategoryResponseData?=null
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 then the value, or only 0, so the reader knows whether a second int follows; a
        // code of 200 gives the ints 1, 200.
        if (responseCode != null)
        {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        }else{
            parcel.writeInt(0)
        }

        // No flag is needed here because Parcel.writeString records null itself and readString
        // returns it as null.
        parcel.writeString(responseMessage)

        if (responseData != null)
        {
            parcel.writeInt(1)
            // The nested object is written inline without its class name, so the reader must call
            // OfferCategoryResponseData.CREATOR at this same position.
            responseData!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfferCategoryResponse> {
        override fun createFromParcel(parcel: Parcel): OfferCategoryResponse {
            // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
            return OfferCategoryResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) OfferCategoryResponseData.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<OfferCategoryResponse?> {
            return arrayOfNulls(size)
        }
    }
}
