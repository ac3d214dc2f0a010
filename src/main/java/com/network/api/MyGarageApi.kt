/*
 * Declares the Retrofit calls for a garage of vehicles: listing, adding, updating and deleting,
 * plus two state changes on a single vehicle. Each call takes the nonce, timestamp, token and
 * authorization headers from the caller, plus an optional lang header. Each yields a Call that the
 * caller must execute or enqueue. Per-vehicle calls put the vehicle id in the path, while the list
 * pages through results with an offset query.
 */
package com.network.api

import com.network.model.GarageListResponse
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MyGarageApi {
    /**
     * The vehicle id is a String here and in the other per-vehicle calls, and Retrofit URL-encodes
     * it into the path.
     */
    @DELETE("garage/{iVehicleId}")
    fun deleteVehicle(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iVehicleId") iVehicleId: String,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Update sends the same form fields as addVehicle except vVehicleSecondaryImages. The seven
     * Int ids and flags are always sent, and each nullable field left at null is omitted from the
     * form body.
     */
    @FormUrlEncoded
    @PUT("garage/{iVehicleId}")
    fun updateVehicle(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iVehicleId") iVehicleId: String,
        @Field("iVehicleTypeId") iVehicleTypeId: Int,
        @Field("iVehicleBrandId") iVehicleBrandId: Int,
        @Field("iVehicleModelId") iVehicleModelId: Int,
        @Field("iVehicleColorId") iVehicleColorId: Int,
        @Field("iManufactureYearId") iManufactureYearId: Int,
        @Field("tiIsEmeregencyVehicle") tiIsEmeregencyVehicle: Int,
        @Field("tiCarPooling") tiCarPooling: Int,
        @Field("vVehiclePlateNo") vVehiclePlateNo: String? = null,
        @Field("vVehicleColorCode") vVehicleColorCode: String? = null,
        @Field("vVehicleImage") vVehicleImage: String? = null,
        @Field("fMileage") fMileage: Float? = null,
        @Field("vEngineVolume") vEngineVolume: String? = null,
        @Field("vEnginePower") vEnginePower: String? = null,
        @Field("tiAutomaticShift") tiAutomaticShift: Int? = null,
        @Field("tiMetallic") tiMetallic: Int? = null,
        @Field("txDescription") txDescription: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>


    /**
     * Creates a vehicle without an id in the path. vVehicleSecondaryImages is the one field this
     * call has that updateVehicle lacks, and it is sent only when it is non-null.
     */
    @FormUrlEncoded
    @POST("garage")
    fun addVehicle(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iVehicleTypeId") iVehicleTypeId: Int,
        @Field("iVehicleBrandId") iVehicleBrandId: Int,
        @Field("iVehicleModelId") iVehicleModelId: Int,
        @Field("iVehicleColorId") iVehicleColorId: Int,
        @Field("iManufactureYearId") iManufactureYearId: Int,
        @Field("tiIsEmeregencyVehicle") tiIsEmeregencyVehicle: Int,
        @Field("tiCarPooling") tiCarPooling: Int,
        @Field("vVehiclePlateNo") vVehiclePlateNo: String? = null,
        @Field("vVehicleColorCode") vVehicleColorCode: String? = null,
        @Field("vVehicleImage") vVehicleImage: String? = null,
        @Field("fMileage") fMileage: Float? = null,
        @Field("vEngineVolume") vEngineVolume: String? = null,
        @Field("vEnginePower") vEnginePower: String? = null,
        @Field("tiAutomaticShift") tiAutomaticShift: Int? = null,
        @Field("tiMetallic") tiMetallic: Int? = null,
        @Field("txDescription") txDescription: String? = null,
        @Field("vVehicleSecondaryImages") vVehicleSecondaryImages: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>


    /**
     * Lists a page of vehicles starting at offset. When iUserId is null, Retrofit drops that
     * query, so the request carries only offset.
     */
    @GET("garage")
    fun garageList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Query("iUserId") iUserId: Long? = null,
        @Header("lang") lang: Int? = null
    ): Call<GarageListResponse>


    /**
     * This PUT has no body parameters, only headers and the path id, so Retrofit sends it with an
     * empty request body.
     */
    @PUT("garage/remove-sale/{iVehicleId}")
    fun removeFromSale(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iVehicleId") iVehicleId: String,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>


    /**
     * Has the same shape as removeFromSale, including the empty PUT body, and differs only in the
     * path segment.
     */
    @PUT("garage/in-use/{iVehicleId}")
    fun inUse(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iVehicleId") iVehicleId: String,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>
}
