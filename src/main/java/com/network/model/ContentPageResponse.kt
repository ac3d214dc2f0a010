/*
 * Wraps an API reply made of a numeric code, a message and an optional page payload, and
 * serializes it to a Parcel. The code is flagged, the message is a plain string, and the payload
 * follows inline after its own flag, so reading must consume values in exactly that sequence.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContentPageResponse(@SerializedName("responseCode") var responseCode: Int? = null,
                               @SerializedName("responseMessage") var responseMessage: String? = null,
                               @SerializedName("responseData") var responseData: ContentPageResponseFields? = null) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) ContentPageResponseFields.CREATOR.createFromParcel(parcel) else null) {
    }

    /**
     * A reply with code 200, message "ok" and no payload writes 1, 200, "ok", 0; the constructor
     * reads the same four values in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(responseMessage)
        if (responseData != null) {
            parcel.writeInt(1)
            // Nests the payload's own two strings directly after flag 1, with no length prefix, so
            // the reader depends on ContentPageResponseFields writing a fixed layout.
            responseData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentPageResponse> {
            override fun createFromParcel(parcel: Parcel): ContentPageResponse {
                return ContentPageResponse(parcel)
            }

            override fun newArray(size: Int): Array<ContentPageResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
