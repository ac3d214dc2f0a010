/*
 * Holds one user's profile, filled by Gson from the JSON keys named in each @SerializedName, and
 * lets it travel between Android components as a Parcelable. writeToParcel flattens the properties
 * in constructor order. Before each nullable number and each list it writes an int presence flag,
 * while strings go straight through writeString. The nested Creator reads the same sequence back
 * and passes it positionally into the constructor. The write order, the read order and the
 * constructor parameter order must therefore stay aligned, and inserting, removing or reordering a
 * property means changing all three together. The companion's CREATOR field exposes that Creator
 * under the name the Android Parcelable machinery looks up.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so a key absent from the JSON leaves its
 * property null rather than zero or empty. Because every parameter has a default, Kotlin also
 * generates a no-argument constructor. The parameter order is the wire order that
 * Creator.createFromParcel relies on, since it builds the object with positional arguments.
 */
data class  UserResponseFields(@SerializedName("iUserId")
                               var iUserId: Long? = null,
                               @SerializedName("tiIsProxomity")
                               var tiIsProxomity : Int? = null,
                               @SerializedName("vName")
                                var vName: String? = null,
                               @SerializedName("vEmoji")
                                var vEmoji : String? = null,
                               @SerializedName("vEmailId")
                                var vEmailId : String? = null,
                               @SerializedName("vWebSite")
                                var vWebSite : String? = null,
                               @SerializedName("vProfilePic")
                                var vProfilePic: String? = null,
                               @SerializedName("vQrCodeImg")
                                var vQrCodeImg : String? = null,
                               @SerializedName("txAbout")
                                var txAbout: String? = null,
                               @SerializedName("vISDCode")
                              var vISDCode : String? = null,
                               @SerializedName("vFrontLine")
                              var vFrontLine : String? = null,
                               @SerializedName("vMobileNumber")
                                var vMobileNumber: String? = null,
                               @SerializedName("vVehiclePlateNo")
                                var vVehiclePlateNo: String? = null,
                               @SerializedName("vVehicleBrandName")
                                var vVehicleBrandName: String? = null,
                                @SerializedName("vVehicleBrandLogo")
                                var vVehicleBrandLogo: String? = null,
                                @SerializedName("vVehicleColorCode")
                                var vVehicleColorCode: String? = null,
                               @SerializedName("isFollow")
                                var isFollow: Int? = null,
                               @SerializedName("isBuddy")
                                 var isBuddy: Int? = null,
                               @SerializedName("vehicleType")
                                var vehicleType: String? = null,
                               @SerializedName("iVehicleTypeId")
                                var iVehicleTypeId : Int? = null,
                               @SerializedName("iServiceId")
                                var iServiceId: Int? = null,
                               @SerializedName("rating")
                                var rating : Float? = null,
                               @SerializedName("totalAds")
                                var totalAds: Int? = null,
                               @SerializedName("isNear")
                                var isNear : Int? = null,
                               @SerializedName("friends")
                                 var friends: Int? = null,
                               @SerializedName("publicPost")
                                var publicPost: Int? = null,
                               @SerializedName("groupPost")
                              var groupPost : Int? = null,
                               @SerializedName("tiPedastrain")
                               var tiPedastrain: Int? = null,
                               @SerializedName("iUnReadNotificationCount")
                                var iUnReadNotificationCount: Int? = null,
                               @SerializedName("iBusinessDetailId")
                                var iBusinessDetailId: Long? = null,
                               @SerializedName("itotalOfferCount")
                               var itotalOfferCount: Int? = null,
                               @SerializedName("itotalFeedCount")
                                var itotalFeedCount: Int? = null,
                               @SerializedName("totalGroups")
                                var totalGroups: Int? = null,
                               @SerializedName("dbLatitude")
                                var dbLatitude: Double? = null,
                               @SerializedName("dbLongitude")
                               var dbLongitude: Double? = null,
                               @SerializedName("arrImages")
                                var arrImages: List<UserImagesFields>? = null,
                               @SerializedName("arrVideos")
                                var arrVideos : List<UserVideosFields>? = null,
                               @SerializedName("services")
                              var servicesResult: List<ServicesResponseField>? = null,
                              @SerializedName("vehicleTypes")
                               var vehicleTypes : List<VehicleTypeResponseFields>? = null,
                               @SerializedName("totalSubscribers")
                               var totalSubscribers :String? =null,
                               @SerializedName("totalSubscriptions")
                                var totalSubscriptions :String? =null,
                               @SerializedName("isSubscribed")
                                var isSubscribed: Int? = null,
                               @SerializedName("isBlocked")
                           var isBlocked: Int? = null
) : Parcelable {


    // The flags argument is not consulted here, and nested elements are written with 0. Nullable
    // numbers take the form flag then value: for example iUserId = 42 writes int 1 followed by
    // long 42, while a null iUserId writes only int 0. Primitive zero and absence therefore stay
    // distinct after the round trip.
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // The reader tests readInt() == 0 to decide null, so any value other than 0 written here
        // would mean present.
        if (iUserId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(iUserId!!)
        }


        if (tiIsProxomity == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(tiIsProxomity!!)
        }


        // Strings carry no separate flag because Parcel.writeString records null itself and
        // readString returns it as null, so these fourteen calls map one-to-one onto fourteen
        // readString calls.
        parcel.writeString(vName)
        parcel.writeString(vEmoji)
        parcel.writeString(vEmailId)
        parcel.writeString(vWebSite)
        parcel.writeString(vProfilePic)
        parcel.writeString(vQrCodeImg)
        parcel.writeString(txAbout)
        parcel.writeString(vISDCode)
        parcel.writeString(vFrontLine)
        parcel.writeString(vMobileNumber)
        parcel.writeString(vVehiclePlateNo)
        parcel.writeString(vVehicleBrandName)
        parcel.writeString(vVehicleBrandLogo)
        parcel.writeString(vVehicleColorCode)


        if (isFollow == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isFollow!!)
        }


        if (isBuddy == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isBuddy!!)
        }
        // vehicleType is a string wedged between the isBuddy and iVehicleTypeId flags; the reader
        // must consume a readString exactly here or every later field shifts.
        parcel.writeString(vehicleType)

        if (iVehicleTypeId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(iVehicleTypeId!!)
        }


        if (iServiceId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(iServiceId!!)
        }


        // rating is a Float, so the value goes through writeFloat and must be read back with
        // readFloat, not readInt, even though both follow the same int flag.
        if (rating == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeFloat(rating!!)
        }

        if (totalAds == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(totalAds!!)
        }

        if (isNear == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isNear!!)
        }

        if (friends == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(friends!!)
        }
        if (publicPost == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(publicPost!!)
        }
        if (groupPost == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(groupPost!!)
        }
        if (tiPedastrain == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(tiPedastrain!!)
        }

        if (iUnReadNotificationCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(iUnReadNotificationCount!!)
        }
        // iBusinessDetailId is a Long and uses writeLong; reading it with readInt would consume
        // the wrong number of bytes and misalign every remaining field.
        if (iBusinessDetailId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(iBusinessDetailId!!)
        }
        if (itotalOfferCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(itotalOfferCount!!)
        }
        if (itotalFeedCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(itotalFeedCount!!)
        }
        if (totalGroups == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(totalGroups!!)
        }

        // The coordinates each get their own flag, so one can be null while the other is present.
        if(dbLatitude == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeDouble(dbLatitude!!)
        }
        if(dbLongitude == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeDouble(dbLongitude!!)
        }
        // A list is written as a presence flag, then its size, then each element's own fields
        // inline, with no class name. For example, two images write 1, 2, image one's fields, then
        // image two's fields. An empty list writes 1, 0 and reads back as an empty list, not null.
        if(arrImages == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(arrImages!!.size)
            for(i in arrImages!!) i.writeToParcel(parcel, 0)
        }
        if(arrVideos == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(arrVideos!!.size)
            for(i in arrVideos!!) i.writeToParcel(parcel, 0)
        }
        if(servicesResult == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(servicesResult!!.size)
            for(i in servicesResult!!) i.writeToParcel(parcel, 0)
        }
        if(vehicleTypes == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(vehicleTypes!!.size)
            // Unlike the three lists above, vehicle types go through writeParcelable, which also
            // records each element's class name. That is why the reader uses readParcelable with a
            // class loader instead of a CREATOR, and the two styles cannot be swapped on one side
            // only.
            for(i in vehicleTypes!!) parcel.writeParcelable(i, 0)
        }
        // These two totals are declared as String, unlike the Int counters, so they use
        // writeString with no flag.
        parcel.writeString(totalSubscribers)
        parcel.writeString(totalSubscriptions)
        if(isSubscribed == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isSubscribed!!)
        }

        // isBlocked is the last value in the layout, matching the final constructor argument read
        // by the Creator.
        if(isBlocked == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isBlocked!!)
        }

    }

    // Returning 0 declares that no file descriptors are embedded in this object's parcel data.
    override fun describeContents(): Int {
        return 0
    }

    // A single instance of this Creator is shared through the companion's CREATOR field.
    class Creator : Parcelable.Creator<UserResponseFields> {
        /**
         * Kotlin evaluates call arguments left to right, so each positional argument consumes the
         * parcel in exactly the order writeToParcel produced it. Each list reads its flag, then
         * its size, then builds that many elements with List(size). The three typed lists use each
         * element class's CREATOR, while vehicle types use readParcelable, whose !! throws a
         * NullPointerException if the parcel yields null there.
         */
        override fun createFromParcel(parcel: Parcel): UserResponseFields {
            // Nullable values are prefixed with a presence flag; lists with a flag and an element count
            return UserResponseFields(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                    parcel.readString(),
                parcel.readString(),
                    parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else  List(parcel.readInt()) { UserImagesFields.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null else  List(parcel.readInt()) { UserVideosFields.CREATOR.createFromParcel(parcel) },
                   if (parcel.readInt() == 0) null else  List(parcel.readInt()) { ServicesResponseField.CREATOR.createFromParcel(parcel) },
                   if (parcel.readInt() == 0) null else  List(parcel.readInt()) { parcel.readParcelable<VehicleTypeResponseFields>(VehicleTypeResponseFields::class.java.classLoader)!! },
                parcel.readString(),
                parcel.readString(),
                   if (parcel.readInt() == 0) null else parcel.readInt(),
                   if (parcel.readInt() == 0) null else parcel.readInt())
        }

        /**
         * Used when Parcel reads an array of this type; every slot starts null until filled.
         */
        override fun newArray(size: Int): Array<UserResponseFields?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserResponseFields> = Creator()
    }


}
