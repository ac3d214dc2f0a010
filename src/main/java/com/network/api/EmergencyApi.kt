/*
 * Declares Retrofit calls to post an emergency alert with a user id and position, and to fetch
 * emergency text records one page at a time by offset. Both calls send the four required headers
 * and leave out the lang header when it is null.
 */
package com.network.api

import com.network.model.EmergencyTextResponse
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface EmergencyApi {

    /**
     * Latitude and longitude are Doubles, so Retrofit writes them into the form body in their
     * default string form, unlike the string coordinates that the business calls take.
     */
    @FormUrlEncoded
    @POST("emergency")
    fun sendAlert(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserId") iUserId: Long,
        @Field("lat") lat: Double,
        @Field("long") long: Double,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    @GET("emergency")
    fun emergencyGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null
    ): Call<EmergencyTextResponse>
}
