/*
 * Describes one subscriber entry: two ids, a name, a profile picture, two integer markers and a
 * creation time string, all mapped by Gson. writeToParcel and Creator.createFromParcel serialize
 * these seven fields in declaration order. The first id is a Long, so it uses writeLong and
 * readLong after its presence int. SubscriberSubscriptionListResponseData writes and reads these
 * records back to back.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubscriberSubscriptionResponseFields(
    @SerializedName(value = "iUserSubscriberSubscriptionId")
    var iUserSubscriberSubscriptionId: Long? = null,
    @SerializedName(value = "iUserId")
    var iUserId: Int? = null,
    @SerializedName(value = "vName")
    var vName: String? = null,
    @SerializedName(value = "vProfilePic")
    var vProfilePic: String? = null,
    @SerializedName(value = "isSubscribedBack")
    var isSubscribedBack: Int? = null,
    @SerializedName(value = "tiIsNotNow")
    var tiIsNotNow: Int? = null,
    @SerializedName(value = "iCreatedAt")
    var iCreatedAt: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        val subscriptionId = iUserSubscriberSubscriptionId
        if (subscriptionId != null) {
            parcel.writeInt(1)
            // The reader must call readLong at this position, or every later field would shift.
            parcel.writeLong(subscriptionId)
        } else {
            parcel.writeInt(0)
        }
        val userId = iUserId
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        // isSubscribedBack and tiIsNotNow are Ints rather than Booleans, so any integer
        // round-trips unchanged. The flag keeps null distinct from 0.
        val subscribedBack = isSubscribedBack
        if (subscribedBack != null) {
            parcel.writeInt(1)
            parcel.writeInt(subscribedBack)
        } else {
            parcel.writeInt(0)
        }
        val notNow = tiIsNotNow
        if (notNow != null) {
            parcel.writeInt(1)
            parcel.writeInt(notNow)
        } else {
            parcel.writeInt(0)
        }
        // This is the last field, so the list reader starts the next element's record right after
        // it.
        parcel.writeString(iCreatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubscriberSubscriptionResponseFields> {
        override fun createFromParcel(parcel: Parcel): SubscriberSubscriptionResponseFields {
            // Example: id 5, userId null, name "A", picture null, subscribed-back 1, not-now 0 and
            // createdAt null are read as 1, 5L, 0, "A", null, 1, 1, 1, 0, null.
            return SubscriberSubscriptionResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<SubscriberSubscriptionResponseFields?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriberSubscriptionResponseFields> = Creator()
    }
}
