/*
 * Declares one Retrofit call that fetches a page of business listings by offset and position.
 * Unlike the other calls, it takes an optional authorization header, so a caller may send no token
 * at all.
 */
package com.network.api

import com.network.model.BusinessListResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface BusinessListingApi {

    /**
     * long and lat are passed as strings; proximity and search are added to the query only when
     * they are non-null.
     */
    @GET("business-detail/")
    fun businessDetailGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Query("offset") offset: Int,
        @Query("long") long: String,
        @Query("lat") lat: String,
        @Header("authorization") authorization: String? = null,
        @Header("lang") lang: Int? = null,
        @Query("proximity") proximity: Int? = null,
        @Query("search") search: String? = null

        ): Call<BusinessListResponse>

}
