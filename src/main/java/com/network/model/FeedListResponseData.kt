/*
 * Holds one page of feed results from a JSON reply, mapped by Gson: offset, limit, total count,
 * group info and the feed list. It is Parcelable so Android can pass it between components.
 * writeToParcel writes the fields in declaration order, putting an int flag of 1 or 0 before each
 * one to mark whether it is present. Creator reads the same flags and values back in the same
 * order, so the two methods must always change together.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeedListResponseData(

        @SerializedName("offset")
        var offset: Int? = null,

        @SerializedName("limit")
        var limit: Int? = null,

        @SerializedName("totalCount")
        var totalCount: Int? = null,

        @SerializedName("gropInfo")
        var gropInfo: GroupResponseFields? = null,

        @SerializedName("feedList")
        var feedList: List<FeedResponseFields>? = null

) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    if (offset != null) {
      writeInt(1)
      writeInt(offset!!)
    } else {
      writeInt(0)
    }
    if (limit != null) {
      writeInt(1)
      writeInt(limit!!)
    } else {
      writeInt(0)
    }
    if (totalCount != null) {
      writeInt(1)
      writeInt(totalCount!!)
    } else {
      writeInt(0)
    }
    // The nested group info writes its own fields, and GroupResponseFields.CREATOR reads them
    // back.
    if (gropInfo != null) {
      writeInt(1)
      gropInfo!!.writeToParcel(this, 0)
    } else {
      writeInt(0)
    }
    // An empty list still writes flag 1 and size 0, so it comes back as an empty list rather than
    // null.
    if (feedList != null) {
      writeInt(1)
      writeInt(feedList!!.size)
      feedList!!.forEach {
        it.writeToParcel(this, 0)
      }
    } else {
      writeInt(0)
    }
  }

  class Creator : Parcelable.Creator<FeedListResponseData> {
    /**
     * Each readInt().let reads a flag and reads a value only when the flag is nonzero. The
     * arguments follow constructor order, which matches write order.
     */
    override fun createFromParcel(source: Parcel): FeedListResponseData = FeedListResponseData(
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readInt().let { if (it != 0) GroupResponseFields.CREATOR.createFromParcel(source) else null },
            // a flag, then the element count, then the elements
            source.readInt().let { if (it != 0) mutableListOf<FeedResponseFields>().apply { repeat(source.readInt()) { add(FeedResponseFields.CREATOR.createFromParcel(source)) } } else null }
    )

    override fun newArray(size: Int): Array<FeedListResponseData?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FeedListResponseData> = Creator()
  }
}
