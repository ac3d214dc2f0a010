/*
 * Holds one ad record that Gson fills from the JSON keys named in each @SerializedName, and lets
 * it travel through an Android Parcel. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order. Nullable numbers get an int flag before their value, while
 * strings are written directly. CREATOR, which Android looks up by that exact name, hands each
 * Parcel to the constructor.
 */
package com.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdsResponseFields(
    @SerializedName("iAdId"  ) var iAdId  : Long?    = null,
    @SerializedName("vAdNo"  ) var vAdNo  : String? = null,
    @SerializedName("tiAdType"  ) var tiAdType  : Int? = null,
    @SerializedName("price"  ) var price  : String? = null,
    @SerializedName("title"  ) var title  : String? = null,
    @SerializedName("tiMediaType"  ) var tiMediaType  : Int? = null,
    @SerializedName("vMediaFile"  ) var vMediaFile  : String? = null,
    @SerializedName("fHeight"  ) var fHeight  : Float? = null,
    @SerializedName("fWidth"  ) var fWidth  : Float? = null,
    @SerializedName("iCreatedAt"  ) var iCreatedAt  : String? = null,
    @SerializedName("tiIsSold"  ) var tiIsSold  : Int? = null,
    @SerializedName("distance"  ) var distance  : Float? = null,
    @SerializedName("totalView"  ) var totalView  : Int? = null
): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them. A 0 flag yields null and skips
     * reading a value, so if fHeight was null the next int read is fWidth's flag. Reordering one
     * side only would misalign every later field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
    )

    class Creator : Parcelable.Creator<AdsResponseFields> {
        // Delegates to the private Parcel constructor, which consumes this object's bytes from the
        // parcel's current position.
        override fun createFromParcel(parcel: Parcel): AdsResponseFields {
            return AdsResponseFields(parcel)
        }

        override fun newArray(size: Int): Array<AdsResponseFields?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdsResponseFields> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is preceded by a presence flag (1 or 0)
        iAdId?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        // For example, iAdId = 42 writes int 1 then long 42, while null writes only int 0,
        // matching the constructor's takeIf check.
        iAdId?.let { parcel.writeLong(it) }
        // Parcel.writeString accepts null and readString returns it, so strings need no presence
        // flag.
        parcel.writeString(vAdNo)
        tiAdType?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        tiAdType?.let { parcel.writeInt(it) }
        parcel.writeString(price)
        parcel.writeString(title)
        tiMediaType?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        tiMediaType?.let { parcel.writeInt(it) }
        parcel.writeString(vMediaFile)
        fHeight?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        fHeight?.let { parcel.writeFloat(it) }
        fWidth?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        fWidth?.let { parcel.writeFloat(it) }
        parcel.writeString(iCreatedAt)
        tiIsSold?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        tiIsSold?.let { parcel.writeInt(it) }
        distance?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        distance?.let { parcel.writeFloat(it) }
        totalView?.let { parcel.writeInt(1) } ?: parcel.writeInt(0)
        totalView?.let { parcel.writeInt(it) }
    }

    override fun describeContents(): Int {
        // Returns 0 because the object holds no file descriptors.
        return 0
    }

}
