/*
 * Wraps a response code, a message and an optional FeedListResponseData payload, which Gson fills
 * from the annotated keys. It is Parcelable: writeToParcel emits a code flag and value, the
 * message, then a payload flag followed by the payload's own fields. The constructor reads them
 * back in the same order, and CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeedListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,

    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")

    var responseData: FeedListResponseData? = null
) : Parcelable {
    /**
     * The payload is read only when its flag is non-zero. Otherwise it stays null and nothing more
     * is consumed.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else FeedListResponseData.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        }
        parcel.writeString(responseMessage)
        if (responseData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The payload writes into the same parcel. FeedListResponseData.CREATOR must read
            // exactly what this call writes.
            responseData!!.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedListResponse> {
        override fun createFromParcel(parcel: Parcel): FeedListResponse {
            return FeedListResponse(parcel)
        }

        /**
         * Returns a null-filled array of the given size, as the Creator contract requires.
         */
        override fun newArray(size: Int): Array<FeedListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
