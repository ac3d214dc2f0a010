/*
 * A Gson-mapped model of one home-feed entry: a person, their vehicle, follow and buddy flags,
 * rating, distance, and image and video lists. It can also travel through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR.createFromParcel, reads them back in that same order, so the two must always
 * change together. Nullable numbers and lists are preceded by an int presence marker, while
 * strings rely on Parcel's own null handling. Nested images and videos are written by their own
 * writeToParcel and read back through their own CREATORs.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor, and any key
 * absent from the JSON stays null.
 */
data class HomeResponseFields(
    @SerializedName("vVehiclePlateNo")
    var vVehiclePlateNo: String? = null,
    @SerializedName("vVehicleBrandLogo")
    var vVehicleBrandLogo: String? = null,
    @SerializedName("vVehicleColorCode")
    var vVehicleColorCode: String? = null,
    @SerializedName("vName")
    var vName: String? = null,
    @SerializedName("lastMsg")
    var lastMsg: String? = null,


    @SerializedName("isAds")
    var isAds : Int?=null,
    @SerializedName("iUserId")
    var iUserId : Long?=null,
    @SerializedName("tiIsProxomity")
    var tiIsProxomity : Long?=null,
    @SerializedName("isFollow")
    var isFollow : Int?=null,
    @SerializedName("isBuddy")
    var isBuddy : Int?=null,
    @SerializedName("vISDCode")
    var vISDCode : String? = null,
    @SerializedName("vMobileNumber")
    var vMobileNumber : String? = null,
    @SerializedName("fRating")
    var fRating : Float? = null,
    @SerializedName("tiPedastrain")
    var tiPedastrain : Int? = null,
    @SerializedName("tiCarPooling")
    var tiCarPooling : Int? = null,
    @SerializedName("iVehicleTypeId")
    var iVehicleTypeId : Long? = null,
    @SerializedName("distance")
    var distance : Float? = null,
    @SerializedName("vProfilePic")
    var vProfilePic : String? = null,
    @SerializedName("vFrontLine")
    var vFrontLine : String? = null,
    @SerializedName("iServiceId")
    var iServiceId : Int? = null,
    @SerializedName("arrImages")
    var arrImages: List<UserImagesFields>? = null,

    @SerializedName("arrVideos")
    var arrVideos: List<UserVideosFields>? = null
): Parcelable {
    // Arguments are read in exactly the sequence writeToParcel writes them. For each nullable
    // number, a nonzero marker means the value follows; a zero marker yields null and consumes
    // nothing more. For example, if isAds was null, only 0 was written, so the next read is
    // already the iUserId marker.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) arrayListOf<UserImagesFields>().apply {
            // The count comes after the presence marker. An empty list is written as marker 1 and
            // size 0, so it comes back as an empty list rather than null.
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Each element consumes exactly the bytes its own writeToParcel produced; any
                // mismatch there would shift every field read after it.
                add(UserImagesFields.CREATOR.createFromParcel(parcel))
            }
        } else null,
        if (parcel.readInt() != 0) arrayListOf<UserVideosFields>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(UserVideosFields.CREATOR.createFromParcel(parcel))
            }
        } else null,
    )


    // The flags argument is not used here. Only field order and the width of each read matter to
    // the reader.
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(vVehiclePlateNo)
        parcel.writeString(vVehicleBrandLogo)
        parcel.writeString(vVehicleColorCode)
        parcel.writeString(vName)
        parcel.writeString(lastMsg)

        // For example, isAds = 3 writes 1 then 3, while null writes a single 0. The reader checks
        // the marker before deciding whether to read the value.
        if (isAds != null) {
            parcel.writeInt(1)
            parcel.writeInt(isAds!!)
        } else {
            parcel.writeInt(0)
        }

        // The Long fields use writeLong, so the reader must use readLong at the same position, not
        // readInt.
        if (iUserId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iUserId!!)
        } else {
            parcel.writeInt(0)
        }

        if (tiIsProxomity != null) {
            parcel.writeInt(1)
            parcel.writeLong(tiIsProxomity!!)
        } else {
            parcel.writeInt(0)
        }

        if (isFollow != null) {
            parcel.writeInt(1)
            parcel.writeInt(isFollow!!)
        } else {
            parcel.writeInt(0)
        }

        if (isBuddy != null) {
            parcel.writeInt(1)
            parcel.writeInt(isBuddy!!)
        } else {
            parcel.writeInt(0)
        }

        // These two strings sit between isBuddy and fRating, matching their position in the
        // constructor's argument list.
        parcel.writeString(vISDCode)
        parcel.writeString(vMobileNumber)

        if (fRating != null) {
            parcel.writeInt(1)
            parcel.writeFloat(fRating!!)
        } else {
            parcel.writeInt(0)
        }
        if (tiPedastrain != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiPedastrain!!)
        } else {
            parcel.writeInt(0)
        }
        if (tiCarPooling != null) {
            parcel.writeInt(1)
            parcel.writeInt(tiCarPooling!!)
        } else {
            parcel.writeInt(0)
        }
        if (iVehicleTypeId != null) {
            parcel.writeInt(1)
            parcel.writeLong(iVehicleTypeId!!)
        } else {
            parcel.writeInt(0)
        }
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeFloat(distance!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(vProfilePic)
        parcel.writeString(vFrontLine)
        if (iServiceId != null) {
            parcel.writeInt(1)
            parcel.writeInt(iServiceId!!)
        } else {
            parcel.writeInt(0)
        }
        // The layout is marker, element count, then each element in list order, with flags 0
        // passed to the nested writer.
        if (arrImages != null) {
            parcel.writeInt(1)
            parcel.writeInt(arrImages!!.size)
            arrImages?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (arrVideos != null) {
            parcel.writeInt(1)
            parcel.writeInt(arrVideos!!.size)
            arrVideos?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

    }

    // Returns 0 to declare that no special objects, such as file descriptors, are contained.
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HomeResponseFields> =
            object : Parcelable.Creator<HomeResponseFields> {
                override fun createFromParcel(parcel: Parcel): HomeResponseFields {
                    return HomeResponseFields(
                        parcel
                    )
                }

                // Returns an array of nulls of the requested size for the framework to fill when
                // unparcelling typed arrays.
                override fun newArray(size: Int): Array<HomeResponseFields?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
