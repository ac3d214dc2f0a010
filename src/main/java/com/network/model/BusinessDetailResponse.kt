/*
 * Wraps a server reply of a result code, a message and a nested business payload, with Gson
 * mapping the JSON keys named in SerializedName, and makes it Parcelable so it can travel between
 * Android components. Writing and reading must visit the fields in the same order. Nullable
 * non-string values carry a leading 1/0 flag int, and the payload's bytes come from
 * BusinessDetailResponseFields' own parcel methods.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BusinessDetailResponse(

    @SerializedName("responseCode"                      ) var responseCode                      : Int?                           = null,
    @SerializedName("responseMessage"                   ) var responseMessage                   : String?                        = null,
    @SerializedName("responseData"                      ) var responseData                      : BusinessDetailResponseFields?                 = null

) : Parcelable
{
    constructor(parcel: Parcel) : this(
        if(parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if(parcel.readInt() != 0) BusinessDetailResponseFields(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        responseCode?.run { parcel.writeInt(1); parcel.writeInt(this) } ?: parcel.writeInt(0)
        parcel.writeString(responseMessage)
        // For a non-null payload, the flag 1 comes first and the payload then appends its fields.
        // For a null payload only a 0 is written, and the reader skips the nested constructor.
        responseData?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessDetailResponse>
    {
        override fun createFromParcel(parcel: Parcel): BusinessDetailResponse
        {
            return BusinessDetailResponse(parcel)
        }

        override fun newArray(size: Int): Array<BusinessDetailResponse?>
        {
            return arrayOfNulls(size)
        }
    }

}
