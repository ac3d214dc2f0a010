/*
 * Holds a subscriber-subscription list response that Gson maps from JSON by the serialized names,
 * and lets it travel through an Android Parcel. writeToParcel writes the code, the message and
 * then the nested data. Creator.createFromParcel reads them back in exactly that order and hands
 * the nested part to its own CREATOR. A Parcel carries no field names, so the two orders must stay
 * in step.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubscriberSubscriptionListResponse(
    @SerializedName(value = "responseCode")
    var responseCode: Int? = null,
    @SerializedName(value = "responseMessage")
    var responseMessage: String? = null,
    @SerializedName(value = "responseData")
    var responseData: SubscriberSubscriptionListResponseData? = null

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        val code = responseCode
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeInt(code)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        val data = responseData
        if (data != null) {
            parcel.writeInt(1)
            // The nested object is written inline, so its reader below must consume exactly the
            // bytes written here.
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubscriberSubscriptionListResponse> {
        override fun createFromParcel(parcel: Parcel): SubscriberSubscriptionListResponse {
            // Kotlin evaluates arguments left to right, so each flag is read just before its
            // value. For example, code 200, message "ok" and null data write 1, 200, "ok", 0 and
            // read back unchanged.
            return SubscriberSubscriptionListResponse(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) SubscriberSubscriptionListResponseData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<SubscriberSubscriptionListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriberSubscriptionListResponse> = Creator()
    }
}
