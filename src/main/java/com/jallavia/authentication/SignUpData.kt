/*
 * Holds the values of a sign-up form so they can pass between Android components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * moving a field means changing both together. Strings default to empty, and the two booleans
 * travel as single bytes.
 */
package com.jallavia.authentication

import android.os.Parcel
import android.os.Parcelable

data class SignUpData(
        var firstName: String = "",
        var email: String = "",
        var password: String = "",
        var gender: String = "",
        var yearOfBirth: String = "",
        var city: String = "",
        var country: String = "",
        var countryCode: String = "",
        var phoneNumber: String = "",
        var profilePic: String = "",
        var mobileType: Int = 0,
        var isSocial: Boolean = false,
        val isPedestrian: Boolean = false
): Parcelable {
    /**
     * The properties are non-null, so writeToParcel never writes a null string and each
     * readString()!! holds for parcels it produced.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(gender)
        parcel.writeString(yearOfBirth)
        parcel.writeString(city)
        parcel.writeString(country)
        parcel.writeString(countryCode)
        parcel.writeString(phoneNumber)
        parcel.writeString(profilePic)
        parcel.writeInt(mobileType)
        parcel.writeByte(if (isSocial) 1 else 0)
        parcel.writeByte(if (isPedestrian) 1 else 0)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<SignUpData> {
        override fun createFromParcel(parcel: Parcel): SignUpData {
            return SignUpData(parcel)
        }

        override fun newArray(size: Int): Array<SignUpData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Replaces the data-class toString with shortened labels such as fname and mCode instead of
     * the property names.
     */
    override fun toString(): String {
        return "SignUp(" +
                "fname=$firstName, " +
                "email=$email, " +
                "password=$password, " +
                "gender=$gender, " +
                "yob=$yearOfBirth, " +
                "city=$city, " +
                "country=$country, " +
                "mCode=$countryCode, " +
                "mNumber=$phoneNumber, " +
                "mProfilePic=$profilePic, " +
                "tIsMobile=$mobileType, " +
                "isSocial=$isSocial, " +
                "isPedastrain=$isPedestrian" +
                ")"
    }
}
