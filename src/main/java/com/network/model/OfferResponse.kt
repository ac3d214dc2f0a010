/*
 * Holds an offer API reply that Gson fills from the responseCode, responseMessage and responseData
 * keys, and flattens it into an Android Parcel so it can be passed between components.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order. Each
 * nullable non-string field is preceded by an int flag: 1 when present, 0 when null.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferResponse(@SerializedName("responseCode")
                         var responseCode: Int? = null,
                         @SerializedName("responseMessage")
                         var responseMessage: String? = null,
                         @SerializedName("responseData")
                         var responseData: OfferResponseData? = null) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, a responseCode of 200 writes the ints 1 then 200, while null writes only 0,
        // so the reader knows whether a second int follows.
        if (this.responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.responseCode!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.responseMessage)
        if (this.responseData != null) {
            parcel.writeInt(1)
            this.responseData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<OfferResponse> {
        /**
         * Constructor arguments are evaluated left to right, so these reads consume the parcel in
         * the same order the fields were written.
         */
        override fun createFromParcel(`in`: Parcel): OfferResponse = OfferResponse(
            if (`in`.readInt() != 0) `in`.readInt() else null,
            `in`.readString(),
            if (`in`.readInt() != 0) OfferResponseData.CREATOR.createFromParcel(`in`) else null
        )

        override fun newArray(size: Int): Array<OfferResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferResponse> = Creator()
    }
}
