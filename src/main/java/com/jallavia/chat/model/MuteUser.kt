/*
 * Lets a jId and loginInUserId pair be passed between Android components, such as through intents
 * or bundles, by writing both strings to a Parcel.
 */
package com.jallavia.chat.model

import android.os.Parcel
import android.os.Parcelable

data class MuteUser(var jId:String, var loginInUserId: String):Parcelable{

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<MuteUser> {
            // Reads the strings back in the same order writeToParcel writes them, jId first, and a
            // null string makes the !! throw.
            override fun createFromParcel(parcelIn: Parcel) = MuteUser(parcelIn.readString()!!, parcelIn.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<MuteUser>(size)
        }
    }


    override fun describeContents(): Int {
       return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jId)
        dest.writeString(loginInUserId)
    }
}
