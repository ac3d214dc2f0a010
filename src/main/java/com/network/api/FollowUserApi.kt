/*
 * Describes Retrofit requests for relations between users: following, unfollowing, removing a
 * buddy, answering follow requests, and paging through friends and pending requests. Each method
 * returns an unstarted Call. The nonce, timestamp and token headers must be supplied on every
 * call, while null authorization or lang values drop those headers.
 */
package com.network.api

import com.network.model.FriendListResponse
import com.network.model.FriendRequestListResponse
import com.network.model.SuccessResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FollowUserApi {

    /**
     * Both iFollowId and tiStatus are required form fields, so the body always carries the follow
     * id together with the chosen status code.
     */
    @FormUrlEncoded
    @POST("follow/accept-reject")
    fun acceptRejectRequest(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iFollowId") iFollowId: Long,
        @Field("tiStatus") tiStatus: Int,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * tiIsBuddy is left out of the form when null, so a plain call sends only iUserId=5 for user
     * 5.
     */
    @FormUrlEncoded
    @POST("follow")
    fun followUser(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String?,
        @Field("iUserId") iUserId: Long,
        @Field("tiIsBuddy") tiIsBuddy: Long? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>

    /**
     * offset and iUserId are always queried, but filter is added only when it is non-null. For
     * example, offset 20 and iUserId 3 give follow/friends?offset=20&iUserId=3.
     */
    @GET("follow/friends")
    fun friendList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Query("offset") offset: Int,
        @Query("iUserId") iUserId: Int,
        @Query("filter") filter: String? = null,
        @Header("lang") lang: Int? = null,
    ): Call<FriendListResponse>

    @GET("follow/friend-request")
    fun friendRequestList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null,
    ): Call<FriendRequestListResponse>


    @DELETE("follow/{iUserId}")
    fun unfollowUser(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * This and unfollowUser both issue a DELETE with the user id in the path and differ only by
     * path: for user 5 they target follow/delete-buddy/5 and follow/5.
     */
    @DELETE("follow/delete-buddy/{iUserId}")
    fun unfriendUser(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

}
