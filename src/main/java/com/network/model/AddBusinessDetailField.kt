/*
 * Holds one optional business-detail id that Gson fills from the "iBusinessDetailId" JSON key and
 * that can be passed between Android components as a Parcelable. The Parcel constructor reads the
 * flag Int first and reads a Long only when that flag is non-zero, so it must stay in step with
 * writeToParcel.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AddBusinessDetailField(

    @SerializedName("iBusinessDetailId")
    var iBusinessDetailId: Long? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong()
    )

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The mutable property is copied to a local so the null check can smart-cast it to Long.
        val iBusinessDetailId = iBusinessDetailId
        if (iBusinessDetailId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iBusinessDetailId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddBusinessDetailField> {
        override fun createFromParcel(parcel: Parcel): AddBusinessDetailField {
            return AddBusinessDetailField(parcel)
        }

        override fun newArray(size: Int): Array<AddBusinessDetailField?> {
            return arrayOfNulls(size)
        }
    }
}
