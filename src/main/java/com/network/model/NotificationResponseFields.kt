/*
 * Holds one notification entry as Gson maps it from JSON, made Parcelable so it can travel on its
 * own or inside NotificationListResponseData's parcel. Numeric fields are written with a presence
 * flag, while strings rely on Parcel.writeString, which records null by itself. createFromParcel
 * mirrors writeToParcel field by field, so a property that is added or moved must be handled at
 * the same position in both methods and in the constructor order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationResponseFields(

        @field:SerializedName("iNotificationId")
        var iNotificationId: Long? = null,

        @field:SerializedName("iEntryId")
        var iEntryId: Int? = null,

        @field:SerializedName("iUserId")
        var iUserId: Int? = null,

        @field:SerializedName("vNotificationType")
        var vNotificationType: String? = null,

        @field:SerializedName("vTitle")
        var vTitle: String? = null,

        @field:SerializedName("vMessage")
        var vMessage: String? = null,

        @field:SerializedName("iRequestedUserId")
        var iRequestedUserId: Int? = null,

        @field:SerializedName("tiIsRead")
        var tiIsRead: Int? = null,

        @field:SerializedName("memberStatus")
        var memberStatus: Int? = null,

        @field:SerializedName("tiMemberType")
        var tiMemberType: Int? = null,

        @field:SerializedName("txDescription")
        var txDescription: String? = null,

        @field:SerializedName("tiGroupCategory")
        var tiGroupCategory: Int? = null,

        @field:SerializedName("iCreatedAt")
        var iCreatedAt: String? = null


) : Parcelable {

    // Each nullable number is preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // iNotificationId is a Long, so its value goes through writeLong, and the reader must use
        // readLong at the same position or every later value is misread.
        iNotificationId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        iEntryId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        iUserId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        // Strings get no flag, because writeString encodes null itself and readString returns null
        // for it.
        parcel.writeString(vNotificationType)
        parcel.writeString(vTitle)
        parcel.writeString(vMessage)
        iRequestedUserId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        tiIsRead?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        memberStatus?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        tiMemberType?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(txDescription)
        tiGroupCategory?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        // iCreatedAt is carried as raw text and is not parsed here.
        parcel.writeString(iCreatedAt)
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationResponseFields> {
        override fun createFromParcel(parcel: Parcel): NotificationResponseFields {
            // A null number writes a single 0. For example, when tiIsRead is null the reader sees
            // 0, skips the value read and yields null, which keeps the following fields aligned.
            return NotificationResponseFields(
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString())
        }

        /**
         * Lets the framework allocate typed arrays when it unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<NotificationResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
