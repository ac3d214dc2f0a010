/*
 * Wraps a comment list reply read by Gson, whose payload is a single CommentListResponseData
 * object rather than a list, and carries it through a Parcel. writeToParcel puts the code, the
 * message and the payload in a fixed order, and the Parcel constructor reads them back in that
 * order. Any new field must be added to both at the same position.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommentListResponse(
		@SerializedName("responseCode")
		var responseCode: Int? = null,

		@SerializedName("responseMessage")
		var responseMessage: String? = null,

		@SerializedName("responseData")
		var responseData: CommentListResponseData? = null
) : Parcelable {
	// Nullable values are preceded by a presence flag (1 = present, 0 = null)
	constructor(parcel: Parcel) : this(
			if (parcel.readInt() != 0) parcel.readInt() else null,
			parcel.readString(),
			if (parcel.readInt() != 0) CommentListResponseData.CREATOR.createFromParcel(parcel) else null) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val responseCode = responseCode
		if (responseCode != null) {
			parcel.writeInt(1)
			parcel.writeInt(responseCode)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(responseMessage)
		val responseData = responseData
		if (responseData != null) {
			parcel.writeInt(1)
			responseData.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
	 * when unparceling.
	 */
	companion object CREATOR : Parcelable.Creator<CommentListResponse> {
		override fun createFromParcel(parcel: Parcel): CommentListResponse {
			return CommentListResponse(parcel)
		}

		override fun newArray(size: Int): Array<CommentListResponse?> {
			return arrayOfNulls(size)
		}
	}
}
