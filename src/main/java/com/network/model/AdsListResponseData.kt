/*
 * Holds one page of ads: offset, limit and total count for paging, plus the list of
 * AdsResponseFields records on the page. Gson fills the fields by their SerializedName keys.
 * writeToParcel stores the three counters, then the list as a flag, a size and each record in
 * turn. CREATOR.createFromParcel reads them in that same order, so both sides must change together
 * whenever a field is added.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsListResponseData(
    @SerializedName("offset")
    var offset: Int? = null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("adsList")
    var adsList: List<AdsResponseFields>? = null

) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value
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
        val adsList = this.adsList
        if (adsList != null) {
            parcel.writeInt(1)
            // The size goes before the records so the reader knows how many to read. For example,
            // a list of two ads writes 1, 2 and then both records, while an empty list writes 1, 0
            // and comes back as an empty list rather than null.
            parcel.writeInt(adsList.size)
            for (fields in adsList) {
                // Each record is written inline, so AdsResponseFields.CREATOR must consume exactly
                // what it writes here.
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsListResponseData> {
        override fun createFromParcel(parcel: Parcel): AdsListResponseData {
            // Each counter reads its flag first and reads the value only when the flag is
            // non-zero.
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalCount = if (parcel.readInt() != 0) parcel.readInt() else null
            var adsList: ArrayList<AdsResponseFields>? = null
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                // The capacity is preset to the stored size.
                adsList = ArrayList(size)
                // The loop counts size down to zero, calling the record reader once per stored
                // record.
                while (size != 0) {
                    adsList.add(AdsResponseFields.CREATOR.createFromParcel(parcel))
                    size--
                }
            }
            return AdsListResponseData(offset, limit, totalCount, adsList)
        }

        override fun newArray(size: Int): Array<AdsListResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
