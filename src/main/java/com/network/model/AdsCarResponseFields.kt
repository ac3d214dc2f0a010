/*
 * Holds one ad's car details as Gson maps them from JSON, and lets Android pass them between
 * components through a Parcel. writeToParcel writes the fields in constructor order, and
 * createFromParcel reads them back in that same order into the constructor, so the two lists must
 * change together. Each nullable number is preceded by an int flag: 1 when present, 0 when null.
 * Parcel has no nullable writer for primitives. Strings need no flag because writeString and
 * readString carry null themselves.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key equals its property name, so renaming a property without its annotation
 * keeps the JSON key unchanged.
 */
data class AdsCarResponseFields(
    @SerializedName("iAdCarId")
    var iAdCarId: Long? = null,
    @SerializedName("iAdId")
    var iAdId: Long? = null,
    @SerializedName("vBrandName")
    var vBrandName: String? = null,
    @SerializedName("vModelName")
    var vModelName: String? = null,
    @SerializedName("vEngineType")
    var vEngineType: String? = null,
    @SerializedName("tiAutomaticShift")
    var tiAutomaticShift: Int? = null,
    @SerializedName("vCarType")
    var vCarType: String? = null,
    @SerializedName("vBodyType")
    var vBodyType: String? = null,
    @SerializedName("vColorCode")
    var vColorCode: String? = null,
    @SerializedName("tiMetallic")
    var tiMetallic: Int? = null,
    @SerializedName("vMileageType")
    var vMileageType: String? = null,
    @SerializedName("fMileage")
    var fMileage: Float? = null,
    @SerializedName("vEngineVolume")
    var vEngineVolume: String? = null,
    @SerializedName("vEnginePower")
    var vEnginePower: String? = null,
    @SerializedName("vVehicleID")
    var vVehicleID: String? = null,
    @SerializedName("tiServiceBook")
    var tiServiceBook: Int? = null
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, iAdCarId = 42 writes int 1 and then long 42, while null writes only int 0,
        // so the reader skips readLong for that slot.
        if (iAdCarId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iAdCarId!!)
        } else {
            parcel.writeInt(0)
        }

        if (iAdId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iAdId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vBrandName)
        parcel.writeString(vModelName)
        parcel.writeString(vEngineType)

        if (tiAutomaticShift != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiAutomaticShift!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(vCarType)
        parcel.writeString(vBodyType)
        parcel.writeString(vColorCode)

        if (tiMetallic != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiMetallic!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(vMileageType)

        // fMileage is the only float, so the matching slot in createFromParcel must use readFloat;
        // a readInt there would shift every later field.
        if (fMileage != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fMileage!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(vEngineVolume)
        parcel.writeString(vEnginePower)
        parcel.writeString(vVehicleID)

        // This is the last value written; any field added after it must also be read after the
        // final readInt in createFromParcel.
        if (tiServiceBook != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiServiceBook!!)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<AdsCarResponseFields> {
        override fun createFromParcel(parcel: Parcel): AdsCarResponseFields {
            // Arguments are positional and follow the write order. Each flagged slot reads its
            // flag first and reads the value only when the flag is nonzero.
            return AdsCarResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        /**
         * Returns an array of nulls of the requested size for Android to fill.
         */
        override fun newArray(size: Int): Array<AdsCarResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
