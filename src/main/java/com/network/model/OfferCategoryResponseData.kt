/*
 * Carries a paged slice of offer categories, with offset, limit, totalCount and the categoryDetail
 * list, and moves it through an Android Parcel. Each of the three Int fields is written as a
 * presence flag followed by its value. The list is written as a flag, then its size, then each
 * OfferCategoryResponseField inline in list order. createFromParcel reads in exactly this order,
 * so adding or reordering a field means changing both methods together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferCategoryResponseData(
    @SerializedName("offset")
    var offset: Int? = null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("categoryDetail")
    var categoryDetail: List<OfferCategoryResponseField>? = null
) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (offset!=null)
        {
            parcel.writeInt(1)
            parcel.writeInt(offset!!)
        }else{
            parcel.writeInt(0)
        }

        if (limit!=null)
        {
            parcel.writeInt(1)
            parcel.writeInt(limit!!)
        }else{
            parcel.writeInt(0)
        }

        if (totalCount!=null)
        {
            parcel.writeInt(1)
            parcel.writeInt(totalCount!!)
        }else{
            parcel.writeInt(0)
        }

        // An empty list still writes 1 and a size of 0, so it comes back as an empty list rather
        // than null.
        if (categoryDetail!=null)
        {
            parcel.writeInt(1)
            // The count tells the reader how many elements to rebuild; for two categories the
            // stream is 1, 2, then each element's own values.
            parcel.writeInt(categoryDetail!!.size)
            categoryDetail!!.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfferCategoryResponseData> {
        override fun createFromParcel(parcel: Parcel): OfferCategoryResponseData {
            // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
            return OfferCategoryResponseData(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) {
                    // This size serves as both the ArrayList capacity and the loop count, so it
                    // must be read right after the flag and before any element.
                    val size = parcel.readInt()
                    ArrayList<OfferCategoryResponseField>(size).apply {
                        repeat(size)
                        {
                            // Each call consumes one element's id flag, optional long and name
                            // string, leaving the parcel positioned at the next element.
                            add(OfferCategoryResponseField.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<OfferCategoryResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
