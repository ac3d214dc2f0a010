/*
 * Fetches a driving path from a caller-built URL, returning the raw body unparsed.
 */
package com.network.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface MapApi {
    @Headers("Accept: application/json")
    @GET
    fun getDrivingPath(@Url url: String): Call<ResponseBody>

}
