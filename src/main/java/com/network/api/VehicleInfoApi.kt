package com.network.api

import com.network.model.VehicleInfoAdsResponse
import com.network.model.VehicleInfoListResponse
import com.network.model.VehicleModelListResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface VehicleInfoApi {
    /** API is used to get vehicle types, brands, colours and years. */
    @GET("vehicle-info")
    fun vehicleInfoGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") signature: String, @Header("lang") lang: Int? = null): Call<VehicleInfoListResponse>

    /** API is used to get the vehicle types. */
    @GET("vehicle-info/types")
    fun vehicleInfoTypesGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") signature: String, @Header("lang") lang: Int? = null): Call<VehicleInfoListResponse>

    /** API is used to get the models of one brand, or of a comma list of brands. */
    @GET("vehicle-info/models/{id}")
    fun vehicleInfoModelsIdGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") signature: String, @Path("id") id: String, @Header("lang") lang: Int? = null): Call<VehicleModelListResponse>

    /** API is used to get the choices of the ads filter. */
    @GET("vehicle-info/ads")
    fun vehicleInfoAds(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") signature: String, @Header("authorization") authorization: String, @Header("lang") lang: Int? = null): Call<VehicleInfoAdsResponse>
}
