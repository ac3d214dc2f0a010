/*
 * Describes one media item of an ad: the ad id, a media type code, a media file string and the
 * height and width as floats, with Gson mapping each from its SerializedName key. The Parcelable
 * code writes the five fields in order, each nullable number after a presence flag, and
 * CREATOR.createFromParcel reads them back in that order. AdsListResponseData and its records can
 * carry these items inside their own parcels.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsMediaResponseFields(
    @SerializedName("iAdId")
    var iAdId: Long? = null,

    @SerializedName("tiMediaType")
    var tiMediaType: Int? = null,

    @SerializedName("vMediaFile")
    var vMediaFile: String? = null,

    @SerializedName("fHeight")
    var fHeight: Float? = null,

    @SerializedName("fWidth")
    var fWidth: Float? = null

) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val iAdId = this.iAdId
        if (iAdId != null) {
            parcel.writeInt(1)
            // The id is a Long, so the reader must use readLong here; reading an int would shift
            // every later field.
            parcel.writeLong(iAdId)
        } else {
            parcel.writeInt(0)
        }
        val tiMediaType = this.tiMediaType
        if (tiMediaType != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiMediaType)
        } else {
            parcel.writeInt(0)
        }
        // The file string carries its own null marker.
        parcel.writeString(vMediaFile)
        val fHeight = this.fHeight
        if (fHeight != null) {
            parcel.writeInt(1)
            // As an example, a height of 120.5 writes 1, then 120.5, while a null height writes
            // only 0.
            parcel.writeFloat(fHeight)
        } else {
            parcel.writeInt(0)
        }
        val fWidth = this.fWidth
        if (fWidth != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fWidth)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsMediaResponseFields> {
        override fun createFromParcel(parcel: Parcel): AdsMediaResponseFields {
            // Reading follows the write order: id, type, file, height, width.
            return AdsMediaResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null
            )
        }

        override fun newArray(size: Int): Array<AdsMediaResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
