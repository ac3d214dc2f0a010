/*
 * Holds one sub-comment parsed from JSON through Gson's SerializedName keys and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and
 * Creator.createFromParcel handle the seven fields in the same fixed order: two flagged Longs,
 * then five strings. Any change to one method must be mirrored in the other.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubCommentResponseFields(
    @SerializedName("iPostCommentId")
    var iPostCommentId: Long? = null,
    @SerializedName("iUserId")
    var iUserId: Long? = null,
    @SerializedName("vName")
    var vName: String? = null,
    @SerializedName("vProfilePic")
    var vProfilePic: String? = null,
    @SerializedName("iCreatedAt")
    var iCreatedAt: String? = null,
    @SerializedName("txComment")
    var txComment: String? = null,
    @SerializedName("txCommentJson")
    var txCommentJson: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag of 1 comes before a present id, and a lone 0 marks null; for example,
        // iPostCommentId = 7 writes 1 and then 7L.
        iPostCommentId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        iUserId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(iCreatedAt)
        parcel.writeString(txComment)
        parcel.writeString(txCommentJson)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubCommentResponseFields> {
        override fun createFromParcel(parcel: Parcel): SubCommentResponseFields {
            // Each readInt consumes the flag before deciding whether a readLong follows, which
            // keeps the stream aligned for the five readString calls.
            return SubCommentResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SubCommentResponseFields?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubCommentResponseFields> = Creator()
    }
}
