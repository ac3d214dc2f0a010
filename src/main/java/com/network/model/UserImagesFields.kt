/*
 * Holds one user image record that Gson fills from JSON keys, and flattens it to an Android Parcel
 * and back. Each nullable Long is written as a presence flag (1 or 0), followed by the value only
 * when it is present. The secondary constructor reads the fields back in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserImagesFields(
    @SerializedName("iUserImgId")
    var iUserImgId: Long? = null,
    @SerializedName("vImage")
    var vImage: String? = null,
    @SerializedName("likeDislike")
    var likeDislike: Long? = null,
    @SerializedName("likeCount")
    var likeCount: Long? = null,
    @SerializedName("disLikeCount")
    var disLikeCount: Long? = null
) : Parcelable {
    /**
     * Example: a null likeCount writes only a 0, so the matching read sees 0 and does not consume
     * a Long.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        iUserImgId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // Parcel.writeString accepts null and readString returns it, so vImage needs no presence
        // flag.
        parcel.writeString(vImage)
        likeDislike?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        likeCount?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        disLikeCount?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserImagesFields> {
        override fun createFromParcel(parcel: Parcel): UserImagesFields {
            return UserImagesFields(parcel)
        }

        override fun newArray(size: Int): Array<UserImagesFields?> {
            return arrayOfNulls(size)
        }
    }

}
