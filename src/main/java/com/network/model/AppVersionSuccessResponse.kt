/*
 * Wraps a Gson-parsed app version reply, made of a code, a message and a nested
 * AppVersionSuccessResponseData, and carries it through a Parcel. The nested object is written
 * inline after its flag by its own writeToParcel and read back through its CREATOR, so the field
 * orders of both classes must stay matched.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppVersionSuccessResponse(
    @SerializedName("responseCode"  ) var responseCode  : Int?    = null,
    @SerializedName("responseMessage"  ) var responseMessage  : String? = null,
    @SerializedName("responseData"  ) var responseData  : AppVersionSuccessResponseData? = null,
): Parcelable {
    /**
     * A nonzero flag makes the nested CREATOR consume the following bytes, while 0 leaves
     * responseData null and reads nothing more.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { AppVersionSuccessResponseData.CREATOR.createFromParcel(parcel) }
    )

    class Creator : Parcelable.Creator<AppVersionSuccessResponse> {
        override fun createFromParcel(parcel: Parcel): AppVersionSuccessResponse {
            return AppVersionSuccessResponse(parcel)
        }

        override fun newArray(size: Int): Array<AppVersionSuccessResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersionSuccessResponse> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a presence flag (1 or 0)
        responseCode?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        responseCode?.let { parcel.writeInt(it) }
        parcel.writeString(responseMessage)
        responseData?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        // Nothing is written when responseData is null, matching the 0 flag above.
        responseData?.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
