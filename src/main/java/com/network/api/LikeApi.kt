/*
 * Declares the two Retrofit calls that add and remove a like on a post. Both return a
 * SuccessResponse and take caller-built auth headers.
 */
package com.network.api

import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface LikeApi {

    /**
     * Removal puts the post id into the path, and Retrofit URL-encodes it there.
     */
    @DELETE("like/{iPostId}")
    fun likeIPostIdDelete(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iPostId") iPostId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>


    @FormUrlEncoded
    @POST("like")
    fun likePost(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iPostId") iPostId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>
}
