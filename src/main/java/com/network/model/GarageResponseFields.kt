/*
 * Holds one vehicle record as Gson fills it from JSON, with each property matched to the key in
 * its SerializedName, and lets that record travel between Android components as a Parcelable.
 * writeToParcel writes the fields in declaration order, and the private constructor, reached
 * through CREATOR.createFromParcel, reads them back in that same order. Nullable Long, Int, Float
 * and nested VehicleImageField values each get a leading int flag so that null survives the round
 * trip. Strings carry null through writeString and readString without a flag. The stream has no
 * field names, so any change to order or type must be made the same way in both the writer and the
 * constructor.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a record can be built from JSON or code that sets only some
 * fields. Because the properties are mutable vars in a data class, changing one also changes
 * hashCode and equals, which breaks lookups if the object is already a key in a hash-based
 * collection.
 */
data class GarageResponseFields(

    @SerializedName("iVehicleId")
    var iVehicleId: Long? = null,

    @SerializedName("vVehiclePlateNo")
    var vVehiclePlateNo: String? = null,

    @SerializedName("iVehicleTypeId")
    var iVehicleTypeId: Long? = null,

    @SerializedName("iVehicleBrandId")
    var iVehicleBrandId: Long? = null,

    @SerializedName("iVehicleModelId")
    var iVehicleModelId: Long? = null,

    @SerializedName("iVehicleColorId")
    var iVehicleColorId: Long? = null,

    @SerializedName("iManufactureYearId")
    var iManufactureYearId: Long? = null,

    @SerializedName("tiIsEmeregencyVehicle")
    var tiIsEmeregencyVehicle: Int? = null,

    @SerializedName("vProfessionalIDPic")
    var vProfessionalIDPic: String? = null,

    @SerializedName("tiVehicleStatus")
    var tiVehicleStatus: String? = null,

    @SerializedName("vVehicleBrandName")
    var vVehicleBrandName: String? = null,

    @SerializedName("vVehicleBrandLogo")
    var vVehicleBrandLogo: String? = null,

    @SerializedName("vVehicleColorCode")
    var vVehicleColorCode: String? = null,

    @SerializedName("tiCarPooling")
    var tiCarPooling: Int? = null,

    @SerializedName("tiOnSale")
    var tiOnSale: Int? = null,

    @SerializedName("vVehicleImage")
    var vVehicleImage: String? = null,

    @SerializedName("vKms")
    var vKms: String? = null,

    @SerializedName("txEquipment")
    var txEquipment: String? = null,

    @SerializedName("vCondition")
    var vCondition: String? = null,

    @SerializedName("vMoreImages")
    var vMoreImages: VehicleImageField? = null,

    @SerializedName("tiAutomaticShift")
    var tiAutomaticShift: Int? = null,

    @SerializedName("tiMetallic")
    var tiMetallic: Int? = null,

    @SerializedName("txDescription")
    var txDescription: String? = null,

    @SerializedName("vEnginePower")
    var vEnginePower: String? = null,

    @SerializedName("vEngineVolume")
    var vEngineVolume: String? = null,

    @SerializedName("fMileage")
    var fMileage: Float? = null
) : Parcelable {
    // Each nullable primitive is preceded by a presence flag (1 = present, 0 = null)
    private constructor(parcel: android.os.Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readParcelable<VehicleImageField>(VehicleImageField::class.java.classLoader),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat()
    ) {
    }

    // Writes to the parcel in the constructor's read order. For example, iVehicleId = 42 writes
    // int 1 and then long 42. A null iVehicleId writes only int 0, and the reader then skips the
    // readLong. The flags argument is not used.
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        // The !! is needed because Kotlin cannot smart-cast a mutable member property after the
        // null check.
        if (iVehicleId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleId!!)
        } else {
            parcel.writeInt(0)
        }
        // No presence flag here, because writeString records null itself and the constructor calls
        // readString directly at this position.
        parcel.writeString(vVehiclePlateNo)
        if (iVehicleTypeId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleTypeId!!)
        } else {
            parcel.writeInt(0)
        }
        if (iVehicleBrandId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleBrandId!!)
        } else {
            parcel.writeInt(0)
        }
        if (iVehicleModelId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleModelId!!)
        } else {
            parcel.writeInt(0)
        }
        if (iVehicleColorId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleColorId!!)
        } else {
            parcel.writeInt(0)
        }
        if (iManufactureYearId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iManufactureYearId!!)
        } else {
            parcel.writeInt(0)
        }
        // This flag is stored as a nullable Int, and the reader restores it with readInt in the
        // matching slot.
        if (tiIsEmeregencyVehicle != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiIsEmeregencyVehicle!!)
        } else {
            parcel.writeInt(0)
        }
        // These five strings must stay in this exact order to line up with the five consecutive
        // readString calls in the constructor.
        parcel.writeString(vProfessionalIDPic)
        parcel.writeString(tiVehicleStatus)
        parcel.writeString(vVehicleBrandName)
        parcel.writeString(vVehicleBrandLogo)
        parcel.writeString(vVehicleColorCode)
        if (tiCarPooling != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiCarPooling!!)
        } else {
            parcel.writeInt(0)
        }
        if (tiOnSale != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiOnSale!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vVehicleImage)
        parcel.writeString(vKms)
        parcel.writeString(txEquipment)
        parcel.writeString(vCondition)
        // The nested object is written with its class name, and the reader reads it back the same way.
        if (vMoreImages != null) {
            parcel.writeInt(1)
            // Passing 0 as the flags writes the nested object with no extra options. The reader
            // supplies VehicleImageField's class loader to rebuild it.
            parcel.writeParcelable(vMoreImages, 0)
        } else {
            parcel.writeInt(0)
        }
        if (tiAutomaticShift != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiAutomaticShift!!)
        } else {
            parcel.writeInt(0)
        }
        if (tiMetallic != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiMetallic!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(txDescription)
        parcel.writeString(vEnginePower)
        parcel.writeString(vEngineVolume)
        // fMileage is the last value in the stream, so the constructor's final read must be this
        // flag followed by readFloat.
        if (fMileage != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fMileage!!)
        } else {
            parcel.writeInt(0)
        }
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GarageResponseFields> {
            override fun createFromParcel(parcel: android.os.Parcel): GarageResponseFields {
                return GarageResponseFields(parcel)
            }

            // Returns an all-null array of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<GarageResponseFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
