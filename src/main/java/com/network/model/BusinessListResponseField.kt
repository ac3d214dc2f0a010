/*
 * Carries one page of business results, made up of offset, limit, totalCount and the list of
 * BusinessListFields. The list goes into the parcel as a presence flag, then an element count,
 * then each element's fields back to back, and createFromParcel rebuilds it in the same sequence.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessListResponseField(@SerializedName("offset") var offset: Int? = null,
                                     @SerializedName("limit") var limit: Int? = null,
                                     @SerializedName("totalCount") var totalCount: Int? = null,
                                     @SerializedName("businessList") var businessList: MutableList<BusinessListFields>? = null) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value when present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val offset = this.offset
        if (offset != null) {
            parcel.writeInt(1)
            parcel.writeInt(offset)
        } else {
            parcel.writeInt(0)
        }
        val limit = this.limit
        if (limit != null) {
            parcel.writeInt(1)
            parcel.writeInt(limit)
        } else {
            parcel.writeInt(0)
        }
        val totalCount = this.totalCount
        if (totalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCount)
        } else {
            parcel.writeInt(0)
        }
        val businessList = this.businessList
        if (businessList != null) {
            parcel.writeInt(1)
            // The size is written before the elements so the reader knows how many records to
            // consume. A list of two writes 1, 2 and then two BusinessListFields records. An empty
            // list writes 1, 0 and reads back as empty, unlike null, which writes only 0.
            parcel.writeInt(businessList.size)
            for (fields in businessList) {
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessListResponseField> = Creator()
    }

    class Creator : Parcelable.Creator<BusinessListResponseField> {
        override fun createFromParcel(parcel: Parcel): BusinessListResponseField {
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalCount = if (parcel.readInt() != 0) parcel.readInt() else null
            // The result is an ArrayList, which satisfies the MutableList property type.
            var list: ArrayList<BusinessListFields>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                // The list is presized to the count that was read.
                list = ArrayList(count)
                // The loop counts down. A count of 0 reads no records.
                while (count != 0) {
                    list.add(BusinessListFields.CREATOR.createFromParcel(parcel))
                    count--
                }
            }
            // The list stays null only when its flag was 0.
            return BusinessListResponseField(offset, limit, totalCount, list)
        }

        override fun newArray(size: Int): Array<BusinessListResponseField?> {
            return arrayOfNulls(size)
        }
    }
}
