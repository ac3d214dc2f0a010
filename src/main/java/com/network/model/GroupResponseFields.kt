/*
 * Holds one group record, filled by Gson from the JSON keys named in @SerializedName, and carries
 * it between Android components through a Parcel. writeToParcel and CREATOR.createFromParcel must
 * handle the thirteen fields in the same order and with the same encoding. Each nullable number is
 * written as a 1/0 presence flag, followed by the value only when it is present. Strings go
 * through writeString, which records null by itself. Adding, removing or reordering a field means
 * changing both methods together, or every later read lands on the wrong data.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GroupResponseFields(
    @SerializedName("iGroupId") var iGroupId: Long? = null,
    @SerializedName("iUserId") var iUserId: Long? = null,
    @SerializedName("vGroupName") var vGroupName: String? = null,
    @SerializedName("grouptxDescription") var grouptxDescription: String? = null,
    @SerializedName("memberCount") var memberCount: Long? = null,
    @SerializedName("vMediaFile") var vMediaFile: String? = null,
    @SerializedName("iCreatedAt") var iCreatedAt: String? = null,
    @SerializedName("tiGroupCategory") var tiGroupCategory: Int? = null,
    @SerializedName("txDescription") var txDescription: String? = null,
    @SerializedName("tiMemberType") var tiMemberType: Int? = null,
    @SerializedName("memberStatus") var memberStatus: Int? = null,
    @SerializedName("totalUnread") var totalUnread: Int? = null,
    @SerializedName("tiIsMute") var tiIsMute: Int? = null
) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, iGroupId = 42 writes int 1 and then long 42, while null writes only int 0,
        // so the reader must check the flag before it reads a long.
        iGroupId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        iUserId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        parcel.writeString(vGroupName)
        parcel.writeString(grouptxDescription)
        memberCount?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        parcel.writeString(vMediaFile)
        parcel.writeString(iCreatedAt)

        // tiGroupCategory is an Int, so its value follows the flag through writeInt rather than
        // writeLong, and the reader's matching readInt keeps both sides aligned.
        tiGroupCategory?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)

        parcel.writeString(txDescription)

        tiMemberType?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        memberStatus?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        totalUnread?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        tiIsMute?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)

    }

    override fun describeContents() = 0

    // The name CREATOR lets the Android framework find the Parcelable factory, and the constructor
    // arguments below are positional, following the write order exactly.
    companion object CREATOR : Parcelable.Creator<GroupResponseFields> {
        override fun createFromParcel(parcel: Parcel) = GroupResponseFields(
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null
        )
        /**
         * Returns an array of the requested size filled with nulls, for the framework to fill.
         */
        override fun newArray(size: Int) = arrayOfNulls<GroupResponseFields?>(size)
    }
}
