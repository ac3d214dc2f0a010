/*
 * Holds one friend's ids, name and profile picture value under their JSON keys and parcels them in
 * declaration order. It has the same fields as FriendRequestResponseFields, but in a different
 * order: iUserId, vName, iFollowId, vProfilePic. The two byte layouts therefore differ and cannot
 * be read in place of each other. Each Long carries a 1/0 presence flag, while the strings rely on
 * Parcel's own null handling.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendResponseFields(
    @SerializedName("iUserId") var iUserId : Long? = null,
    @SerializedName("vName") var vName: String? = null,
    @SerializedName("iFollowId") var iFollowId : Long? = null,
    @SerializedName("vProfilePic") var vProfilePic: String? = null
) : Parcelable {
    /**
     * Reads a flag and Long, a string, another flag and Long, then a string, matching
     * writeToParcel step by step.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString()
    ) {
    }

    /**
     * For example, iUserId 7, vName null, iFollowId null and vProfilePic "x" write 1, 7, a null
     * string, 0, then "x".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val iUserId = iUserId
        if (iUserId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iUserId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vName)
        val iFollowId = iFollowId
        if (iFollowId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iFollowId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vProfilePic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendResponseFields> {
        override fun createFromParcel(parcel: Parcel): FriendResponseFields {
            return FriendResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<FriendResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
