/*
 * Holds one business entry that Gson fills from the JSON keys named in each SerializedName, and
 * lets Android pass that entry between components by flattening it into a Parcel. writeToParcel
 * writes the eight fields in declaration order, and Creator.createFromParcel reads them back in
 * exactly that order. Both sides must change together, because adding or reordering a field on
 * only one side shifts every value read after it.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessListFields(@SerializedName("iBusinessDetailId") var iBusinessDetailId: Long? = null,
                              @SerializedName("vCompnayName") var vCompnayName: String? = null,
                              @SerializedName("vBusinessImage") var vBusinessImage: String? = null,
                              @SerializedName("hasOffer") var hasOffer: Long? = null,
                              @SerializedName("highetOfferPercentage") var highetOfferPercentage: Long? = null,
                              @SerializedName("fHeight") var fHeight: Float? = null,
                              @SerializedName("fWidth") var fWidth: Float? = null,
                              @SerializedName("distance") var distance: Float? = null) : Parcelable {

    // Nullable values are written as a presence flag (1/0) followed by the value when present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var property into a local val lets the compiler smart-cast it to non-null
        // for writeLong.
        val iBusinessDetailId = this.iBusinessDetailId
        if (iBusinessDetailId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iBusinessDetailId)
        } else {
            parcel.writeInt(0)
        }
        // The strings get no flag because writeString and readString already carry null
        // themselves.
        parcel.writeString(vCompnayName)
        parcel.writeString(vBusinessImage)
        val hasOffer = this.hasOffer
        if (hasOffer != null) {
            parcel.writeInt(1)
            parcel.writeLong(hasOffer)
        } else {
            parcel.writeInt(0)
        }
        val highetOfferPercentage = this.highetOfferPercentage
        if (highetOfferPercentage != null) {
            parcel.writeInt(1)
            parcel.writeLong(highetOfferPercentage)
        } else {
            parcel.writeInt(0)
        }
        val fHeight = this.fHeight
        if (fHeight != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fHeight)
        } else {
            parcel.writeInt(0)
        }
        val fWidth = this.fWidth
        if (fWidth != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fWidth)
        } else {
            parcel.writeInt(0)
        }
        val distance = this.distance
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeFloat(distance)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessListFields> = Creator()
    }

    class Creator : Parcelable.Creator<BusinessListFields> {
        override fun createFromParcel(parcel: Parcel): BusinessListFields {
            // The arguments are read in write order, and each flag is consumed before its value.
            // For example, an entry with id 5, name "A", no image and every other field null is
            // read as int 1, long 5, "A", null, then five 0 flags.
            return BusinessListFields(
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readFloat() else null,
                    if (parcel.readInt() != 0) parcel.readFloat() else null,
                    if (parcel.readInt() != 0) parcel.readFloat() else null)
        }

        /**
         * newArray only allocates a null-filled array of the requested size for the framework to
         * fill.
         */
        override fun newArray(size: Int): Array<BusinessListFields?> {
            return arrayOfNulls(size)
        }
    }

}
