/*
 * Holds one story entry parsed from JSON through Gson's SerializedName keys and lets it travel
 * between Android components as a Parcelable. writeToParcel flattens the fourteen fields in
 * declaration order, and Creator.createFromParcel reads them back in that same order into the
 * primary constructor. CREATOR hands that Creator to the Android framework. Nullable numbers carry
 * a leading int flag, while strings rely on Parcel's own null handling, so both methods must
 * change together whenever a field is added, removed or reordered.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so the type can be built with no arguments and
 * each field can be filled in or left null.
 */
data class StoryListResponseData(
    @SerializedName("iUserStoryId")
    var iUserStoryId: Long? = null,
    @SerializedName("iUserId")
    var iUserId: Long? = null,
    @SerializedName("vName")
    var vName: String? = null,
    @SerializedName("vProfilePic")
    var vProfilePic: String? = null,
    @SerializedName("iCreatedAt")
    var iCreatedAt: String? = null,
    @SerializedName("tiMediaType")
    var tiMediaType: Int? = null,
    @SerializedName("vMediaFile")
    var vMediaFile: String? = null,
    @SerializedName("fHeight")
    var fHeight: Float? = null,
    @SerializedName("fWidth")
    var fWidth: Float? = null,
    @SerializedName("vMediaThumbFile")
    var vMediaThumbFile: String? = null,
    @SerializedName("totalLikes")
    var totalLikes: Int? = null,
    @SerializedName("totalViews")
    var totalViews: Int? = null,
    @SerializedName("isLiked")
    var isLiked: Int? = null,
    @SerializedName("distance")
    var distance: Float? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is written as a presence flag followed by its value: iUserStoryId =
        // 42 writes 1 and then 42L, while null writes only 0, which tells the reader to skip
        // readLong.
        iUserStoryId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        iUserId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // Strings need no flag, because writeString accepts null and readString gives it back.
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(iCreatedAt)
        tiMediaType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(vMediaFile)
        fHeight?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        fWidth?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(vMediaThumbFile)
        totalLikes?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        totalViews?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isLiked?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        distance?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StoryListResponseData> {
        override fun createFromParcel(parcel: Parcel): StoryListResponseData {
            // Values are read in exactly the order writeToParcel wrote them; a mismatch would
            // shift every later read and corrupt the remaining fields.
            return StoryListResponseData(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null
            )
        }

        override fun newArray(size: Int): Array<StoryListResponseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for a Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StoryListResponseData> = Creator()
    }
}
