/*
 * Holds offset, limit and total count values plus one nested textDetail, filled by Gson and passed
 * between Android components as a Parcelable. Each nullable field is written as a 0/1 presence
 * int, followed by its value only when it is present. The Parcel constructor reads the fields back
 * in the same order: offset, limit, totalCount, textDetail. The nested detail is written inline by
 * its own writeToParcel and rebuilt through EmergencyTextResponseFields.CREATOR, so its layout
 * must stay in step with that class.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EmergencyTextListResponseData(

    @SerializedName("offset")
    var offset: Int?= null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("textDetail")
    var textDetail: EmergencyTextResponseFields? = null

) : Parcelable {
    /**
     * Example: offset=0, limit=null, totalCount=5 and no detail are written as ints 1,0,0,1,5,0.
     * The flag keeps an offset of 0 distinct from a missing offset.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else EmergencyTextResponseFields.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (offset == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(offset!!)
        }
        if (limit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limit!!)
        }
        if (totalCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalCount!!)
        }
        if (textDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested fields go straight into the same parcel with no length prefix. Any
            // mismatch between its reader and writer shifts every later read.
            textDetail!!.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmergencyTextListResponseData> {
        override fun createFromParcel(parcel: Parcel): EmergencyTextListResponseData {
            return EmergencyTextListResponseData(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<EmergencyTextListResponseData?> {
            return arrayOfNulls(size)
        }
    }


}
