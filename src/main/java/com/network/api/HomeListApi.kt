/*
 * Declares a Retrofit endpoint that fetches one page of the home list as a HomeListResponse, with
 * the nonce, timestamp, token and authorization headers built by the caller.
 */
package com.network.api

import com.network.model.HomeListResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface HomeListApi {

    /**
     * Only offset is a required query. Each nullable query left at null, and a null lang header,
     * is left out of the request by Retrofit.
     */
    @GET("home-list")
    fun homeList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Query("proximity") proximity: Int? = null,
        @Query("lat") lat: String? = null,
        @Query("long") long: String? = null,
        @Query("search") search: String? = null,
        @Query("isFollow") isFollow: Int? = null,
        @Query("isBuddy") isBuddy: Int? = null,
        @Query("filter") filter: String? = null,
        @Query("filterservice") filterservice: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<HomeListResponse>
}
