/*
 * Holds the paging details and comments of a comment list reply, read by Gson from offset, limit,
 * totalCount and commentList. It lets CommentListResponse carry this data through a Parcel. Each
 * count is written as a flag and value pair, and the list follows as a flag, a size and the
 * entries. The Parcel constructor reads these in the same order.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommentListResponseData(
		@SerializedName("offset")
		var offset: Int? = null,

		@SerializedName("limit")
		var limit: Int? = null,

		@SerializedName("totalCount")
		var totalCount: Int? = null,

		@SerializedName("commentList")
		var commentList: List<CommentResponseFields>? = null
) : Parcelable {
	// Nullable values are preceded by a presence flag (1 = present, 0 = null)
	constructor(parcel: Parcel) : this(
			if (parcel.readInt() != 0) parcel.readInt() else null,
			if (parcel.readInt() != 0) parcel.readInt() else null,
			if (parcel.readInt() != 0) parcel.readInt() else null,
			if (parcel.readInt() != 0) MutableList(parcel.readInt()) { CommentResponseFields.CREATOR.createFromParcel(parcel) } else null) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val offset = offset
		if (offset != null) {
			parcel.writeInt(1)
			parcel.writeInt(offset)
		} else {
			parcel.writeInt(0)
		}
		val limit = limit
		if (limit != null) {
			parcel.writeInt(1)
			parcel.writeInt(limit)
		} else {
			parcel.writeInt(0)
		}
		val totalCount = totalCount
		if (totalCount != null) {
			parcel.writeInt(1)
			parcel.writeInt(totalCount)
		} else {
			parcel.writeInt(0)
		}
		// With offset 0, limit 10, totalCount 0 and a null list, the parcel holds 1, 0, 1, 10, 1,
		// 0, 0.
		val commentList = commentList
		if (commentList != null) {
			parcel.writeInt(1)
			// The size lets the constructor build the list with MutableList, which reads one entry
			// per index in the order the entries were written.
			parcel.writeInt(commentList.size)
			for (fields in commentList) {
				fields.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CommentListResponseData> {
		override fun createFromParcel(parcel: Parcel): CommentListResponseData {
			return CommentListResponseData(parcel)
		}

		override fun newArray(size: Int): Array<CommentListResponseData?> {
			return arrayOfNulls(size)
		}
	}
}
