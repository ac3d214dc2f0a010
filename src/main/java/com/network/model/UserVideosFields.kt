/*
 * Describes one user video entry (its id, video and thumbnail strings, a like/dislike value and
 * two counts) mapped from JSON by Gson and made Parcelable. Every Long field is written as a
 * presence marker plus its value, while the two strings are written directly, because writeString
 * accepts null. The Parcel constructor must consume values in the same order writeToParcel
 * produces them. For example, a null likeDislike writes only 0, so the reader skips straight to
 * the likeCount marker.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserVideosFields
    (
    @SerializedName("iUserVideoId")
    var iUserVideoId: Long? = null,

    @SerializedName("vVideo")
    var vVideo: String? = null,

    @SerializedName("vVideoThumbnail")
    var vVideoThumbnail: String? = null,

    @SerializedName("likeDislike")
    var likeDislike: Long? = null,

    @SerializedName("likeCount")
    var likeCount: Long? = null,

    @SerializedName("disLikeCount")
    var disLikeCount: Long? = null,
    ) : Parcelable {

    // Order here is id, video, thumbnail, likeDislike, likeCount, disLikeCount, matching
    // writeToParcel; a marker of 0 yields null without reading a Long.
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readLong() },

        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // A marker int precedes each Long, since a nullable Long has no direct Parcel
            // representation.
            iUserVideoId?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            // The strings need no marker because writeString handles null itself.
            writeString(vVideo)
            writeString(vVideoThumbnail)
            likeDislike?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            likeCount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            // The last field uses the same marker rule, so the reader's final marker check lines
            // up with it.
            disLikeCount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserVideosFields> {
            override fun createFromParcel(parcel: Parcel) = UserVideosFields(parcel)
            override fun newArray(size: Int) = arrayOfNulls<UserVideosFields>(size)
        }

    }
}
