/*
 * Declares the Retrofit calls that page through notifications, call the read endpoint, and ask the
 * server to push a chat message notification. The first two carry an optional lang header, while
 * sendChatPush has none.
 */
package com.network.api

import com.network.model.NotificationListResponse
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface NotificationApi {


    /**
     * The trailing slash in the relative path is kept when Retrofit resolves it against the base
     * URL.
     */
    @GET("notifications/")
    fun notificationtList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null
    ): Call<NotificationListResponse>


    @GET("notifications/read")
    fun notificationtRead(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>


    /**
     * contentType is a required Int placed after the optional stanzaId. Kotlin callers that want
     * to skip stanzaId must therefore pass contentType by name.
     */
    @FormUrlEncoded
    @POST("notifications/send-chat-push")
    fun sendChatPush(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserId") iUserId: Int,
        @Field("vName") vName: String,
        @Field("vMessageType") vMessageType: String,
        @Field("vMessage") vMessage: String,
        @Field("stanzaId") stanzaId: String? = null,
        @Field("contentType") contentType: Int
    ): Call<SuccessResponse>

}
