/*
 * Holds one page of a user list, its offset, limit and totalCount, along with the
 * UserListResponseFields entries. Each Int is preceded by a 1/0 presence marker. The list is
 * written as a marker, a count, and then each element's own parcel record in sequence.
 * createFromParcel reads back in that same order and rebuilds the list by delegating each element
 * to UserListResponseFields.createFromParcel.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserListResponseData(

    @SerializedName("offset")
    var offset: Int? = null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("userList")
    var userList: List<UserListResponseFields>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, an offset of 20 writes 1 and then 20, while a null offset writes only 0.
        offset?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        limit?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        totalCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // A list of two users writes 1, 2 and then two element records. An empty list writes 1 and
        // 0, so it comes back empty rather than null.
        userList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { fields ->
                fields.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<UserListResponseData> {
        override fun createFromParcel(parcel: Parcel): UserListResponseData {
            // The three Int fields come first, in the order offset, limit, totalCount, matching
            // writeToParcel.
            return UserListResponseData(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) {
                    // This count is read after the marker. The loop then consumes exactly that
                    // many element records, so the written size must equal the number of elements
                    // written.
                    val size = parcel.readInt()
                    // Sets the capacity to the count up front.
                    ArrayList<UserListResponseFields>(size).apply {
                        repeat(size) {
                            add(UserListResponseFields.createFromParcel(parcel))
                        }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<UserListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
