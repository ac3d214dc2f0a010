/*
 * Holds one friend request entry: two Long ids, a name and a profile picture value, each mapped to
 * its JSON key. The entry is parcelled as two flagged Longs followed by two strings, in
 * declaration order. FriendRequestListResponseData writes these entries back to back with no
 * per-entry marker, so a mismatch between this write and read would corrupt every later entry in
 * that list.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendRequestResponseFields(
    @SerializedName("iUserId") var iUserId: Long? = null,
    @SerializedName("iFollowId") var iFollowId : Long? = null,
    @SerializedName("vName") var vName: String? = null,
    @SerializedName("vProfilePic") var vProfilePic: String? = null
) : Parcelable {
    /**
     * The Long ids need a 1/0 flag because readLong cannot return null. The strings need no flag,
     * since Parcel's writeString and readString carry null themselves.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes iUserId, iFollowId, vName, then vProfilePic, which is the same order the constructor
     * reads them in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val iUserId = iUserId
        if (iUserId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iUserId)
        } else {
            parcel.writeInt(0)
        }
        val iFollowId = iFollowId
        if (iFollowId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iFollowId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendRequestResponseFields> {
        override fun createFromParcel(parcel: Parcel): FriendRequestResponseFields {
            return FriendRequestResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<FriendRequestResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
