/*
 * Holds one comment record, filled by Gson from the JSON keys named in the @SerializedName
 * annotations, and flattens it into an Android Parcel so it can be passed between components.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order. The Long
 * and Int fields and the nested sub-comment each sit behind a presence int. The five strings are
 * written bare, because Parcel records a null string itself. The sub-comment is rebuilt through
 * SubCommentResponseFields.CREATOR, so that type's layout must match what its writeToParcel emits
 * here.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommentResponseFields(@SerializedName("iPostCommentId") var iPostCommentId: Long? = null,
                                 @SerializedName("iUserId") var iUserId: Long? = null,
                                 @SerializedName("vName") var vName: String? = null,
                                 @SerializedName("vProfilePic") var vProfilePic: String? = null,
                                 @SerializedName("iCreatedAt") var iCreatedAt: String? = null,
                                 @SerializedName("txComment") var txComment: String? = null,
                                 @SerializedName("txCommentJson") var txCommentJson: String? = null,
                                 @SerializedName("isLike") var isLike: Int? = null,
                                 @SerializedName("totalSubComment") var totalSubComment: Int? = null,
                                 @SerializedName("subComment") var subComment: SubCommentResponseFields? = null) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) SubCommentResponseFields.CREATOR.createFromParcel(parcel) else null) {
    }

    /**
     * Field order here must mirror the constructor exactly, or every later value is read from the
     * wrong position. For example, iPostCommentId = 42 writes int 1 then long 42, while null
     * writes only int 0, so the reader skips readLong.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (iPostCommentId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iPostCommentId!!)
        } else {
            parcel.writeInt(0)
        }
        if (iUserId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iUserId!!)
        } else {
            parcel.writeInt(0)
        }
        // No flag is needed for strings: writeString stores null itself and readString returns it
        // as null.
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(iCreatedAt)
        parcel.writeString(txComment)
        parcel.writeString(txCommentJson)
        if (isLike != null) {
            parcel.writeInt(1)
            parcel.writeInt(isLike!!)
        } else {
            parcel.writeInt(0)
        }
        if (totalSubComment != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalSubComment!!)
        } else {
            parcel.writeInt(0)
        }
        // The sub-comment is written inline right after its flag, at the same parcel position
        // where the constructor calls SubCommentResponseFields.CREATOR.
        if (subComment != null) {
            parcel.writeInt(1)
            subComment!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommentResponseFields> {
            override fun createFromParcel(parcel: Parcel): CommentResponseFields {
                return CommentResponseFields(parcel)
            }

            // Returns an array of nulls of the requested size, for the framework to fill when
            // unparcelling arrays.
            override fun newArray(size: Int): Array<CommentResponseFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
