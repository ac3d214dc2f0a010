/*
 * Holds one page of a notification list as Gson maps it from the JSON keys offset, limit,
 * totalCount and notificationList, and makes it Parcelable so it can be passed between Android
 * components. createFromParcel must read fields in the same order writeToParcel writes them. Each
 * list entry is written and read through NotificationResponseFields' own parcel methods, so the
 * two classes share one stream format.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationListResponseData(
        @field:SerializedName("offset")
        var offset: Int? = null,

        @field:SerializedName("limit")
        var limit: Int? = null,

        @field:SerializedName("totalCount")
        var totalCount: Int? = null,

        @field:SerializedName("notificationList")
        var notificationList: List<NotificationResponseFields>? = null

) : Parcelable {

    // Each nullable value is preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        offset?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        limit?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        totalCount?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        // The list is written as a flag, then the element count, then each entry's fields back to
        // back; for example, two entries produce 1, 2, then both entries' fields.
        notificationList?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (fields in list) {
                // Entries are written inline with no class name, so the reader must call
                // NotificationResponseFields.CREATOR directly and cannot use readParcelable.
                fields.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationListResponseData> {
        override fun createFromParcel(parcel: Parcel): NotificationListResponseData {
            // The arguments are positional: offset, limit, totalCount, then the list, matching the
            // write order. Reordering either side shifts every later value.
            return NotificationListResponseData(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        val list = ArrayList<NotificationResponseFields>(size)
                        // The count read earlier decides how many entries are consumed, so an
                        // empty list comes back as an empty list rather than null.
                        repeat(size) {
                            list.add(NotificationResponseFields.CREATOR.createFromParcel(parcel))
                        }
                        list
                    } else null)
        }

        override fun newArray(size: Int): Array<NotificationListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
