/*
 * Holds one feed post whose properties are filled from the JSON keys named in each SerializedName
 * annotation, and makes it Parcelable so it can travel inside a Parcel between Android components.
 * writeToParcel writes the twenty properties in a fixed order, and CREATOR.createFromParcel reads
 * them back in exactly that order, so any added, removed or reordered property must change both
 * methods together. Nullable numbers get an int presence flag before the value, while strings rely
 * on Parcel's own null handling.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default of null, so Kotlin also generates a no-argument
 * constructor, and any property can be absent.
 */
data class FeedResponseFields(
    @SerializedName("iPostId") var iPostId: Long? = null,
    @SerializedName("iUserId") var iUserId: Long? = null,
    @SerializedName("vName") var vName: String? = null,
    @SerializedName("vProfilePic") var vProfilePic: String? = null,
    @SerializedName("iCreatedAt") var iCreatedAt: String? = null,
    @SerializedName("txDescription") var txDescription: String? = null,
    @SerializedName("vLocation") var vLocation: String? = null,
    @SerializedName("dbLatitude") var dbLatitude: Double? = null,
    @SerializedName("dbLongitude") var dbLongitude: Double? = null,
    @SerializedName("tiMediaType") var tiMediaType: Int? = null,
    @SerializedName("vMediaFile") var vMediaFile: String? = null,
    @SerializedName("fHeight") var fHeight: Float? = null,
    @SerializedName("fWidth") var fWidth: Float? = null,
    @SerializedName("vMediaThumbFile") var vMediaThumbFile: String? = null,
    @SerializedName("totalLike") var totalLike: Int? = null,
    @SerializedName("totalComment") var totalComment: Int? = null,
    @SerializedName("isLike") var isLike: Int? = null,
    @SerializedName("isFollowUser") var isFollowUser: Int? = null,
    @SerializedName("isReportPost") var isReportPost: Int? = null,
    @SerializedName("isMemberAvailable") var isMemberAvailable: Int? = null
    ) : Parcelable {

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int = 0

    // Nullable numbers are written as a 1/0 presence flag followed by the value when present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For iPostId = 42 this writes int 1 then long 42; for null it writes only int 0. The
        // elvis branch runs only on null, because let returns the non-null Unit from the lambda
        // otherwise.
        iPostId?.let { id ->
            parcel.writeInt(1)
            parcel.writeLong(id)
        } ?: parcel.writeInt(0)

        iUserId?.let { id ->
            parcel.writeInt(1)
            parcel.writeLong(id)
        } ?: parcel.writeInt(0)

        // writeString accepts null and readString gives it back as null, so strings need no
        // separate flag.
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(iCreatedAt)
        parcel.writeString(txDescription)
        parcel.writeString(vLocation)

        // Latitude and longitude carry separate flags, so one can be restored while the other
        // stays null.
        dbLatitude?.let { latitude ->
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } ?: parcel.writeInt(0)

        dbLongitude?.let { longitude ->
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } ?: parcel.writeInt(0)

        // Flag and value are both ints here, so a present 0 is written as 1, 0 and stays distinct
        // from null, which is written as a single 0.
        tiMediaType?.let { type ->
            parcel.writeInt(1)
            parcel.writeInt(type)
        } ?: parcel.writeInt(0)

        parcel.writeString(vMediaFile)

        fHeight?.let { height ->
            parcel.writeInt(1)
            parcel.writeFloat(height)
        } ?: parcel.writeInt(0)

        fWidth?.let { width ->
            parcel.writeInt(1)
            parcel.writeFloat(width)
        } ?: parcel.writeInt(0)

        parcel.writeString(vMediaThumbFile)

        totalLike?.let { like ->
            parcel.writeInt(1)
            parcel.writeInt(like)
        } ?: parcel.writeInt(0)

        totalComment?.let { comment ->
            parcel.writeInt(1)
            parcel.writeInt(comment)
        } ?: parcel.writeInt(0)

        isLike?.let { like ->
            parcel.writeInt(1)
            parcel.writeInt(like)
        } ?: parcel.writeInt(0)

        isFollowUser?.let { followUser ->
            parcel.writeInt(1)
            parcel.writeInt(followUser)
        } ?: parcel.writeInt(0)

        isReportPost?.let { reportPost ->
            parcel.writeInt(1)
            parcel.writeInt(reportPost)
        } ?: parcel.writeInt(0)

        isMemberAvailable?.let { memberAvailable ->
            parcel.writeInt(1)
            parcel.writeInt(memberAvailable)
        } ?: parcel.writeInt(0)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable expects on the
     * class.
     */
    companion object CREATOR : Parcelable.Creator<FeedResponseFields> {
        /**
         * Kotlin evaluates these named arguments top to bottom, so each readInt consumes a flag
         * just before its value, mirroring writeToParcel. A flag read out of step would shift
         * every later field.
         */
        override fun createFromParcel(parcel: Parcel): FeedResponseFields = FeedResponseFields(
            iPostId = if (parcel.readInt()!= 0) parcel.readLong() else null,
            iUserId = if (parcel.readInt()!= 0) parcel.readLong() else null,
            vName = parcel.readString(),
            vProfilePic = parcel.readString(),
            iCreatedAt = parcel.readString(),
            txDescription = parcel.readString(),
            vLocation = parcel.readString(),
            dbLatitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
            dbLongitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
            tiMediaType = if (parcel.readInt() != 0) parcel.readInt() else null,
            vMediaFile = parcel.readString(),
            fHeight = if (parcel.readInt() != 0) parcel.readFloat() else null,
            fWidth = if (parcel.readInt() != 0) parcel.readFloat() else null,
            vMediaThumbFile = parcel.readString(),
            totalLike = if (parcel.readInt() != 0) parcel.readInt() else null,
            totalComment = if (parcel.readInt() != 0) parcel.readInt() else null,
            isLike = if (parcel.readInt() != 0) parcel.readInt() else null,
            isFollowUser = if (parcel.readInt() != 0) parcel.readInt() else null,
            isReportPost = if (parcel.readInt() != 0) parcel.readInt() else null,
            isMemberAvailable = if (parcel.readInt() != 0) parcel.readInt() else null
        )

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<FeedResponseFields?> = arrayOfNulls(size)
    }
}
