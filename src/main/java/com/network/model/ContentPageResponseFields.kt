/*
 * Carries a page name and its text content from JSON and writes both as plain strings into a
 * Parcel. No presence flags are needed, because null strings round-trip on their own.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContentPageResponseFields(@SerializedName("vPageName") var vPageName: String? = null,
                                     @SerializedName("txContent") var txContent: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * vPageName must come before txContent to match the constructor. This same two-string layout
     * is also read inline when it is nested inside ContentPageResponse.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vPageName)
        parcel.writeString(txContent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentPageResponseFields> {
            override fun createFromParcel(parcel: Parcel): ContentPageResponseFields {
                return ContentPageResponseFields(parcel)
            }

            override fun newArray(size: Int): Array<ContentPageResponseFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
