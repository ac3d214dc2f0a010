/*
 * Holds the vehicle lookup lists that Gson fills from their JSON keys, and writes them into an
 * Android Parcel and reads them back. writeToParcel and Creator.createFromParcel must walk the
 * eight fields in the same order with the same encoding. A Parcel stores no field names, so any
 * mismatch shifts every later read.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VehicleInfoAdsResponseFields(
    @SerializedName("vehicleTypes")
    var vehicleTypes: List<String>? = null,

    @SerializedName("vehicleBrands")
    var vehicleBrands: List<VehicleBrandResponseFields>? = null,

    @SerializedName("vehicleColors")
    var vehicleColors: List<VehicleAdsColorResponseFields>? = null,

    @SerializedName("vehicleYears")
    var vehicleYears: List<VehicleYearResponseFields>? = null,

    @SerializedName("engineTypes")
    var engineTypes: List<String>? = null,

    @SerializedName("bodyTypes")
    var bodyTypes: List<String>? = null,

    @SerializedName("partTypes")
    var partTypes: List<String>? = null,

    @SerializedName("carTypes")
    var carTypes: List<String>? = null

) : Parcelable {

    /**
     * Plain string lists go through writeStringList, which also encodes null. The three object
     * lists use a hand-written flag, size and items layout. For example, two brands give the ints
     * 1 and 2 followed by two parcelables, while a null list gives the single int 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(vehicleTypes)
        // Each object list: presence flag, then size, then the items
        val vehicleBrands = vehicleBrands
        if (vehicleBrands != null) {
            parcel.writeInt(1)
            parcel.writeInt(vehicleBrands.size)
            for (brand in vehicleBrands) {
                // writeParcelable also records the item's class name, so brands must be read back
                // with readParcelable.
                parcel.writeParcelable(brand, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val vehicleColors = vehicleColors
        if (vehicleColors != null) {
            parcel.writeInt(1)
            parcel.writeInt(vehicleColors.size)
            for (color in vehicleColors) {
                // Colors and years are written without a class name, so the reader must rebuild
                // them through their concrete CREATOR.
                color.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val vehicleYears = vehicleYears
        if (vehicleYears != null) {
            parcel.writeInt(1)
            parcel.writeInt(vehicleYears.size)
            for (year in vehicleYears) {
                year.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(engineTypes)
        parcel.writeStringList(bodyTypes)
        parcel.writeStringList(partTypes)
        parcel.writeStringList(carTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VehicleInfoAdsResponseFields> {
        /**
         * The size read after a non-zero flag presizes the ArrayList and sets how many items
         * repeat reads.
         */
        override fun createFromParcel(parcel: Parcel): VehicleInfoAdsResponseFields {
            val vehicleTypes = parcel.createStringArrayList()
            val vehicleBrands = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<VehicleBrandResponseFields>(size).apply {
                    // readParcelable may return null, and the !! turns that into an exception
                    // instead of storing a null brand.
                    repeat(size) { add(parcel.readParcelable<VehicleBrandResponseFields>(VehicleBrandResponseFields::class.java.classLoader)!!) }
                }
            } else {
                null
            }
            val vehicleColors = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<VehicleAdsColorResponseFields>(size).apply {
                    repeat(size) { add(VehicleAdsColorResponseFields.CREATOR.createFromParcel(parcel)) }
                }
            } else {
                null
            }
            val vehicleYears = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<VehicleYearResponseFields>(size).apply {
                    repeat(size) { add(VehicleYearResponseFields.CREATOR.createFromParcel(parcel)) }
                }
            } else {
                null
            }
            // Where writeStringList wrote a null list, createStringArrayList returns null, so
            // these four lists keep their nullness.
            val engineTypes = parcel.createStringArrayList()
            val bodyTypes = parcel.createStringArrayList()
            val partTypes = parcel.createStringArrayList()
            val carTypes = parcel.createStringArrayList()
            return VehicleInfoAdsResponseFields(
                vehicleTypes, vehicleBrands, vehicleColors, vehicleYears,
                engineTypes, bodyTypes, partTypes, carTypes
            )
        }

        override fun newArray(size: Int): Array<VehicleInfoAdsResponseFields?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleInfoAdsResponseFields> = Creator()
    }
}
