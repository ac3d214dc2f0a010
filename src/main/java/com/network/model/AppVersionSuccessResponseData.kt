/*
 * Holds the version fields Gson fills from the app version reply: a mandatory flag, the latest
 * version string and an is-latest value. It serializes them to a Parcel, and
 * AppVersionSuccessResponse writes it inline in that Parcel. The Int fields carry presence flags,
 * while the string is written directly.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppVersionSuccessResponseData(
    @SerializedName("isMandatoryFlag"  ) var isMandatoryFlag  : Int?   = null,
    @SerializedName("latestVersion"  ) var latestVersion  : String? = null,
    @SerializedName("isLatest"  ) var isLatest  : Int?     = null,
): Parcelable {
    /**
     * Reads the isMandatoryFlag flag and value, then latestVersion, then the isLatest flag and
     * value. For example, isMandatoryFlag = 1 was written as 1, 1 and is read back as 1, while
     * null was written as 0 and is read back as null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
    )

    class Creator : Parcelable.Creator<AppVersionSuccessResponseData> {
        override fun createFromParcel(parcel: Parcel): AppVersionSuccessResponseData {
            return AppVersionSuccessResponseData(parcel)
        }

        override fun newArray(size: Int): Array<AppVersionSuccessResponseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersionSuccessResponseData> = Creator()
    }

    /**
     * Must mirror the constructor's order exactly, since a parent parcel may hold more data after
     * these fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is preceded by a presence flag (1 or 0)
        isMandatoryFlag?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        isMandatoryFlag?.let { parcel.writeInt(it) }
        parcel.writeString(latestVersion)
        isLatest?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        isLatest?.let { parcel.writeInt(it) }
    }

    override fun describeContents(): Int {
      return 0
    }

}
