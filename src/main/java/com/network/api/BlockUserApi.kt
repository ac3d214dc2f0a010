/*
 * Declares the Retrofit calls for blocking a user, unblocking them and paging through the blocked
 * list. Every method sends the same four required headers, plus an optional lang header that
 * Retrofit leaves out when it is null. Each method returns an unsent Call that does nothing until
 * the caller executes or enqueues it.
 */
package com.network.api

import com.network.model.SuccessResponse
import com.network.model.UserListResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BlockUserApi {
    @FormUrlEncoded
    @POST("block")
    fun blockUser(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    @DELETE("block/{iUserId}")
    fun unBlockuser(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * offset is always sent as a query parameter, even when it is zero, and the result is parsed
     * as a user list.
     */
    @GET("block")
    fun blockUserList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null

    ): Call<UserListResponse>
}
