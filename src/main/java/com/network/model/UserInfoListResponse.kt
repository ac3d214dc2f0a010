/*
 * Wraps a response code, a message and a nested UserInfoListResponseData so Gson can build it from
 * JSON and it can pass through a Parcel. The nullable code and the nested data each get a 1/0
 * presence flag. The nested object writes its own fields right after its flag, so reading must
 * call that class's CREATOR at the same point in the stream.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserInfoListResponse(
    @SerializedName("responseCode")
    var responseCode: Int? = null,
    @SerializedName("responseMessage")
    var responseMessage: String? = null,
    @SerializedName("responseData")
    var responseData: UserInfoListResponseData? = null
) : Parcelable {
    /**
     * Reads in write order: flag and code, then message, then flag and nested data; any reordering
     * shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) UserInfoListResponseData.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        responseCode?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(responseMessage)
        responseData?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfoListResponse> {
        override fun createFromParcel(parcel: Parcel): UserInfoListResponse {
            return UserInfoListResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoListResponse?> {
            return arrayOfNulls(size)
        }
    }

}
