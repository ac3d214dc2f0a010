package com.network.api

import com.network.model.AppVersionSuccessResponse
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Query

interface AppSettingApi {
    /**
     * API is used to get the latest app version; version is "versionName(versionCode)".
     */
    @GET("app-setting/version")
    fun appVersion(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Query("tiDeviceType") tiDeviceType: Long, @Query("vVersion") vVersion: String): Call<AppVersionSuccessResponse>

    /**
     * API is used to save the user's proximity in km.
     */
    @FormUrlEncoded
    @PUT("app-setting/proximity")
    fun setProximity(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iProximity") iProximity: Int): Call<SuccessResponse>
}
