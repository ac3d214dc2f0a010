/*
 * Wraps a server reply made of a code, a message and a list of ServicesResponseField, parsed by
 * Gson and passed around as a Parcelable. The list is written as a presence flag, a count, and
 * then each element through its own writeToParcel. createFromParcel reads the same sequence back
 * and rebuilds the list with ServicesResponseField.CREATOR, so the element layout is left to that
 * class.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ServicesResponse(

        @SerializedName("responseCode")
        var responseCode: Int? = null,

        @SerializedName("responseMessage")
        var responseMessage: String? = null,

        @SerializedName("responseData")
        var responseData: List<ServicesResponseField>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (responseCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(responseCode!!)
        }

        parcel.writeString(responseMessage)

        // A null list and an empty list stay distinct. Null writes 0, empty writes 1 then a size
        // of 0, and a two-item list writes 1, 2, then two element blocks.
        if (responseData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(responseData!!.size)
            for (i in responseData!!.indices) {
                // Elements are written inline with no class header, so the reader must call
                // ServicesResponseField.CREATOR directly and cannot use readParcelable.
                responseData!![i].writeToParcel(parcel, 0)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServicesResponse> =
                object : Parcelable.Creator<ServicesResponse> {
                    override fun createFromParcel(source: Parcel): ServicesResponse =
                            ServicesResponse(
                                    if (source.readInt() == 0) null else source.readInt(),
                                    source.readString(),
                                    if (source.readInt() == 0) null
                                    else ArrayList<ServicesResponseField>()
                                            .apply {
                                                // The range end is evaluated once, so the count is
                                                // read before any element is read.
                                                for (i in 0 until source.readInt())
                                                    add(ServicesResponseField.CREATOR.createFromParcel(source))
                                            }
                            )

                    override fun newArray(size: Int): Array<ServicesResponse?> = arrayOfNulls(size)
                }
    }
}
