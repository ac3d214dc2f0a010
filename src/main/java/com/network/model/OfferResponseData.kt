/*
 * Carries one page of offer results (paging counters, a business detail and a list of offer
 * fields) and parcels it for Android with the same presence-flag scheme OfferResponse uses to
 * embed it. The nested BusinessDetailResponseFields and each OfferResponseField write their own
 * bytes through writeToParcel and are read back through their CREATOR objects. Their formats must
 * therefore stay in step with this one.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferResponseData(@SerializedName("offset")
                             var offset: Int? = null,
                             @SerializedName("limit")
                             var limit: Int? = null,
                             @SerializedName("totalCount")
                             var totalCount: Int? = null,
                             @SerializedName("businessDetail")
                             var businessDetail: BusinessDetailResponseFields? = null,
                             @SerializedName("offerDetail")
                             var offerDetail: List<OfferResponseField>? = null) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.offset != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.offset!!)
        } else {
            parcel.writeInt(0)
        }
        if (this.limit != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.limit!!)
        } else {
            parcel.writeInt(0)
        }
        if (this.totalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.totalCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (this.businessDetail != null) {
            parcel.writeInt(1)
            this.businessDetail!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // A null list writes a single 0, while an empty list writes 1 followed by a size of 0, so
        // the reader rebuilds null and empty as different values.
        if (this.offerDetail != null) {
            parcel.writeInt(1)
            // size followed by each element, no per-element null marker
            parcel.writeInt(this.offerDetail!!.size)
            for (field in this.offerDetail!!) {
                field.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<OfferResponseData> {
        override fun createFromParcel(`in`: Parcel): OfferResponseData {
            // Reads must follow the write order: offset, limit, totalCount, businessDetail, then
            // the list. Swapping any two would shift every later value.
            val offset = if (`in`.readInt() != 0) `in`.readInt() else null
            val limit = if (`in`.readInt() != 0) `in`.readInt() else null
            val totalCount = if (`in`.readInt() != 0) `in`.readInt() else null
            val businessDetail = if (`in`.readInt() != 0) {
                BusinessDetailResponseFields.CREATOR.createFromParcel(`in`)
            } else { null }
            var offerDetail: ArrayList<OfferResponseField>? = null
            if (`in`.readInt() != 0) {
                // For example, a flag of 1 and a size of 2 rebuild the list by calling
                // OfferResponseField.CREATOR twice while counting size down to zero. The ArrayList
                // is presized to that count.
                var size = `in`.readInt()
                offerDetail = ArrayList(size)
                while (size != 0) {
                    offerDetail.add(OfferResponseField.CREATOR.createFromParcel(`in`))
                    size--
                }
            }
            return OfferResponseData(offset, limit, totalCount, businessDetail, offerDetail)
        }

        override fun newArray(size: Int): Array<OfferResponseData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferResponseData> = Creator()
    }
}
