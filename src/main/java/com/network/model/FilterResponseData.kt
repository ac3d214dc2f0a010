/*
 * Carries the service and vehicle lists of a filter reply and writes them into a Parcel for
 * FilterResponse. Each list goes out as a flag, then its size, then its elements. The Parcel
 * constructor reads the same sequence back, service list first.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FilterResponseData(

    @SerializedName("service")
    var service: List<ServicesResponseField>? = null,

    @SerializedName("vehicle")
    var vehicle: List<VehicleTypeResponseFields>? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) List(parcel.readInt()) { ServicesResponseField.CREATOR.createFromParcel(parcel) } else null,
        if (parcel.readInt() != 0) List(parcel.readInt()) { parcel.readParcelable<VehicleTypeResponseFields>(VehicleTypeResponseFields::class.java.classLoader)!! } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each list is written as a presence flag, then its size and its elements
        val service = service
        if (service != null) {
            parcel.writeInt(1)
            // The size lets the reader build a List of exactly this length. An empty list writes 1
            // then 0 and reads back as empty, not null.
            parcel.writeInt(service.size)
            for (field in service) {
                field.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val vehicle = vehicle
        if (vehicle != null) {
            parcel.writeInt(1)
            parcel.writeInt(vehicle.size)
            for (fields in vehicle) {
                parcel.writeParcelable(fields, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterResponseData> {
        override fun createFromParcel(parcel: Parcel): FilterResponseData {
            return FilterResponseData(parcel)
        }

        override fun newArray(size: Int): Array<FilterResponseData?> {
            return arrayOfNulls(size)
        }
    }
}
