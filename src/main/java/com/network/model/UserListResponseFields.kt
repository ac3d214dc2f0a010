/*
 * Holds one entry of the user list, with an id, name, picture, membership value and type, filled
 * by Gson from the keys in @SerializedName. It implements Parcelable by hand, and
 * UserListResponseData calls its writeToParcel and createFromParcel directly for each element.
 * Both methods therefore have to keep the same field order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserListResponseFields(

    @SerializedName("iUserId")
    var iUserId: Long? = null,

    @SerializedName("vName")
    var vName: String? = null,

    @SerializedName("vProfilePic")
    var vProfilePic: String? = null,
    
    @SerializedName("isMember")
    var isMember: Int? = null,
    
    @SerializedName("type")
    var type: Int? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The id uses a presence int followed by a long. The two strings are written as they are, with
     * nulls allowed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        iUserId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        // isMember and type each write 1 then their value, or only 0 when null.
        isMember?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        type?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<UserListResponseFields> {
        override fun createFromParcel(parcel: Parcel): UserListResponseFields {
            // The reads mirror the write order. Reading one field too many or too few would shift
            // every later element in an enclosing list.
            return UserListResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
            )
        }

        override fun newArray(size: Int): Array<UserListResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
