/*
 * Holds one user's details as filled by Gson from the JSON keys in @SerializedName, and lets the
 * object travel through an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in the same order: id, the four strings, then isMuted. Nullable numbers go out as a
 * presence int followed by the value only when it is set, while strings are written directly
 * because Parcel.writeString accepts null.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserInfoResponseFields(
    
    @SerializedName("iUserId")
    var iUserId: Long? = null,

    @SerializedName("vName")
    var vName: String? = null,

    @SerializedName("vProfilePic")
    var vProfilePic: String? = null,

    @SerializedName("vVehicleBrandLogo")
    var vVehicleBrandLogo : String? = null,

    @SerializedName("vVehicleColorCode")
    var vVehicleColorCode : String? = null,

    @SerializedName("isMuted")
    var isMuted : Long? = null,

    ) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 then the long when set, or only 0 when null. The reader checks this marker to
        // know whether a long follows.
        iUserId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(vName)
        parcel.writeString(vProfilePic)
        parcel.writeString(vVehicleBrandLogo)
        parcel.writeString(vVehicleColorCode)
        // isMuted is a Long here, so it uses the same marker-plus-long layout as iUserId.
        isMuted?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<UserInfoResponseFields> {
        override fun createFromParcel(parcel: Parcel): UserInfoResponseFields {
            // Reads the values in constructor order, which mirrors writeToParcel. A null id reads
            // back as null rather than 0.
            return UserInfoResponseFields(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
            )
        }

        override fun newArray(size: Int): Array<UserInfoResponseFields?> {
            return arrayOfNulls(size)
        }
    }
}
