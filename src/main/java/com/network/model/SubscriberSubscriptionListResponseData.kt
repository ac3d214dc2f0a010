/*
 * Carries the paging values (offset, limit, totalCount), two totals kept as strings and a list of
 * per-subscriber entries, all mapped from JSON by Gson. writeToParcel emits them in declaration
 * order. The list is written as a flag, a size and then each element's own record. Creator
 * reverses that sequence. SubscriberSubscriptionListResponse calls this CREATOR at the point in
 * its stream where it wrote this object.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubscriberSubscriptionListResponseData(
    @SerializedName(value = "offset")
    var offset: Int? = null,
    @SerializedName(value = "limit")
    var limit: Int? = null,
    @SerializedName(value = "totalCount")
    var totalCount: Int? = null,
    @SerializedName(value = "totalSubscribers")
    var totalSubscribers: String? = null,
    @SerializedName(value = "totalSubscriptions")
    var totalSubscriptions: String? = null,
    @SerializedName(value = "subscriberSubscriptionList")
    var subscriberSubscriptionList: List<SubscriberSubscriptionResponseFields>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        val offsetValue = offset
        if (offsetValue != null) {
            parcel.writeInt(1)
            parcel.writeInt(offsetValue)
        } else {
            parcel.writeInt(0)
        }
        val limitValue = limit
        if (limitValue != null) {
            parcel.writeInt(1)
            parcel.writeInt(limitValue)
        } else {
            parcel.writeInt(0)
        }
        val totalCountValue = totalCount
        if (totalCountValue != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCountValue)
        } else {
            parcel.writeInt(0)
        }
        // Strings take no presence flag because writeString and readString carry null themselves.
        parcel.writeString(totalSubscribers)
        parcel.writeString(totalSubscriptions)
        val list = subscriberSubscriptionList
        // The list has three encodings: null is a single 0, empty is 1 then 0, and n items are 1,
        // n and then n element records. This keeps null distinct from empty.
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            // Elements are written with no per-element flag, so the reader relies on the size
            // alone to know how many records follow.
            for (fields in list) {
                fields.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubscriberSubscriptionListResponseData> {
        override fun createFromParcel(parcel: Parcel): SubscriberSubscriptionListResponseData {
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalCount = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalSubscribers = parcel.readString()
            val totalSubscriptions = parcel.readString()
            // The list stays null when the flag is 0. An ArrayList is used so that elements can be
            // appended as they are read.
            var list: ArrayList<SubscriberSubscriptionResponseFields>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                list = ArrayList(count)
                // Counts down from the written size. For example, 1, 2 followed by two records
                // gives two createFromParcel calls and a list of size 2. A size of 0 gives an
                // empty, non-null list.
                while (count != 0) {
                    list.add(SubscriberSubscriptionResponseFields.CREATOR.createFromParcel(parcel))
                    count--
                }
            }
            // The object is built only after every read has run, so the read order is fixed by the
            // statements above.
            return SubscriberSubscriptionListResponseData(
                offset,
                limit,
                totalCount,
                totalSubscribers,
                totalSubscriptions,
                list
            )
        }

        override fun newArray(size: Int): Array<SubscriberSubscriptionListResponseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriberSubscriptionListResponseData> = Creator()
    }
}
