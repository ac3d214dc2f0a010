/*
 * Wraps a response code, a message and a single feed item from a JSON reply, mapped by Gson, and
 * makes them Parcelable. The code and the item are each written after a 1 or 0 presence flag.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeedResponse(
        @SerializedName("responseCode")
        var responseCode: Int? = null,
        @SerializedName("responseMessage")
        var responseMessage: String? = null,
        @SerializedName("responseData")
        var responseData: FeedResponseFields? = null) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    if (responseCode != null) {
      writeInt(1)
      writeInt(responseCode!!)
    } else {
      writeInt(0)
    }
    // writeString handles null on its own, so the message needs no flag, and readString returns
    // null for it.
    writeString(responseMessage)
    if (responseData != null) {
      writeInt(1)
      responseData!!.writeToParcel(this, 0)
    } else {
      writeInt(0)
    }
  }

  class Creator : Parcelable.Creator<FeedResponse> {
    /**
     * Reads in the exact order writeToParcel wrote, so any mismatch would misalign every field
     * after it.
     */
    override fun createFromParcel(source: Parcel): FeedResponse = FeedResponse(
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readString(),
            source.readInt().let { if (it != 0) FeedResponseFields.CREATOR.createFromParcel(source) else null }
    )

    override fun newArray(size: Int): Array<FeedResponse?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FeedResponse> = Creator()
  }
}
