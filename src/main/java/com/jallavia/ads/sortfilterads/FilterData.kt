/*
 * Holds a set of ad filter choices that Gson maps to and from JSON under the serialized names, and
 * that Android can pass between components as a Parcelable. Each list holds the chosen values for
 * one category, while price and mileage are nested min/max ranges. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 * filterType and transmissionListString carry no Gson annotations, so they are left out of JSON
 * only when Gson is set to require @Expose.
 */
package com.jallavia.ads.sortfilterads

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterData(
    var filterType: String = "Select",
    @SerializedName("type") @Expose var type: Int = 0,
    @SerializedName("vBrandName") @Expose var brandList: ArrayList<String> = ArrayList(),
    @SerializedName("vModelName") @Expose var modelNameList: ArrayList<String> = ArrayList(),
    @SerializedName("iModelYear") @Expose var modelYearList: ArrayList<String> = ArrayList(),
    @SerializedName("vEngineType") @Expose var engineTypeList: ArrayList<String> = ArrayList(),
    @SerializedName("vColorCode") @Expose var colorCodeList: ArrayList<String> = ArrayList(),
    @SerializedName("vSellerType") @Expose var sellerTypeList: ArrayList<String> = ArrayList(),
    @SerializedName("vCarType") @Expose var carTypeList: ArrayList<String> = ArrayList(),
    @SerializedName("vBodyType") @Expose var bodyTypeList: ArrayList<String> = ArrayList(),
    @SerializedName("tiAutomaticShift") @Expose var transmissionList: ArrayList<Int> = ArrayList(),
    var transmissionListString: ArrayList<String> = ArrayList(),
    @SerializedName("vPartType") @Expose var partTypeList: ArrayList<String> = ArrayList(),
    @SerializedName("fPrice") @Expose var priceData: FilterRangeData = FilterRangeData(),
    @SerializedName("fMileage") @Expose var mileageData: FilterRangeData = FilterRangeData()
) : Parcelable
{
    // Rebuilds an instance from a parcel written by writeToParcel; each !! throws if a string,
    // list or range comes back null.
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        ArrayList<Int>().apply { source.readList(this as List<Any?>, Int::class.java.classLoader) },
        source.createStringArrayList()!!,
        source.createStringArrayList()!!,
        source.readParcelable<FilterRangeData>(FilterRangeData::class.java.classLoader)!!,
        source.readParcelable<FilterRangeData>(FilterRangeData::class.java.classLoader)!!
    )

    // No special objects such as file descriptors are stored, so the flags are 0.
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest)
    {
        writeString(filterType)
        writeInt(type)
        writeStringList(brandList)
        writeStringList(modelNameList)
        writeStringList(modelYearList)
        writeStringList(engineTypeList)
        writeStringList(colorCodeList)
        writeStringList(sellerTypeList)
        writeStringList(carTypeList)
        writeStringList(bodyTypeList)
        // The Int list goes through the generic writeList, and the constructor reads it back with
        // readList into a fresh ArrayList<Int>.
        writeList(transmissionList as List<Any?>)
        writeStringList(transmissionListString)
        writeStringList(partTypeList)
        // writeParcelable also stores the class name, which is why the constructor must read each
        // range with FilterRangeData's class loader.
        writeParcelable(priceData, 0)
        writeParcelable(mileageData, 0)
    }

    // Android finds this Creator through the name CREATOR; newArray returns null slots for the
    // caller to fill.
    companion object CREATOR : Parcelable.Creator<FilterData>
    {
        override fun createFromParcel(source: Parcel): FilterData = FilterData(source)
        override fun newArray(size: Int): Array<FilterData?> = arrayOfNulls(size)
    }
}
