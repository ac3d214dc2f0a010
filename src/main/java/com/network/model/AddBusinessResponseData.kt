/*
 * Holds the optional id sent back as the payload of AddBusinessResponse, using the same
 * flag-then-Long parcel layout as AddBusinessDetailField. It is written inside the response's
 * parcel, so each write and read must use exactly one Int, plus one Long when the id is present.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

data class AddBusinessResponseData(

    val iBusinessDetailId: Long ?= null

): Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong()
    )

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        // The property is a val, so the null check smart-casts it to Long without a local copy.
        if (iBusinessDetailId != null) {
            writeInt(1)
            writeLong(iBusinessDetailId)
        } else {
            writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddBusinessResponseData> {
        override fun createFromParcel(parcel: Parcel): AddBusinessResponseData {
            return AddBusinessResponseData(parcel)
        }

        override fun newArray(size: Int): Array<AddBusinessResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
