/*
 * Declares Retrofit request definitions for posts in a feed: creating, reporting, deleting,
 * hiding, liking, and fetching either a page of posts or a single post. Each method only builds a
 * Call, and no request is sent until the caller executes or enqueues it. A Call runs once, so a
 * retry needs a clone. Every method needs the same nonce, timestamp and token headers plus an
 * optional lang header, so callers must produce those values before each call.
 */
package com.network.api

import com.network.model.FeedListResponse
import com.network.model.FeedResponse
import com.network.model.SuccessResponse
import com.network.model.UserFeedLikeListResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedApi {

    /**
     * This is sent as a form-encoded POST to feed, and numbers are written in their string form,
     * so a dbLatitude of 12.5 becomes dbLatitude=12.5. The authorization header is non-null here,
     * so a value must always be passed.
     */
    @FormUrlEncoded
    @POST("feed")
    fun addFeed(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String,
        @Field("txDescription") txDescription: String? = null,
        @Field("tiMediaType") tiMediaType: Int? = null,
        @Field("vMediaFile") vMediaFile: String? = null,
        @Field("vLocation") vLocation: String? = null,
        @Field("dbLatitude") dbLatitude: Double? = null,
        @Field("dbLongitude") dbLongitude: Double? = null,
        @Field("biFileSize") biFileSize: Long? = null,
        @Field("vFileType") vFileType: String? = null,
        @Field("fWidth") fWidth: Float? = null,
        @Field("fHeight") fHeight: Float? = null,
        @Field("iGroupId") iGroupId: Long? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    @FormUrlEncoded
    @POST("feed/report")
    fun addFeedReport(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String,
        @Field("iPostId") iPostId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * The post id fills the path and iGroupId becomes a query. A post id of 42 with iGroupId 7
     * requests DELETE feed/42?iGroupId=7, while a null iGroupId yields DELETE feed/42.
     */
    @DELETE("feed/{iPostId}")
    fun deleteFeed(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String,
        @Path("iPostId") iPostId: Long,
        @Query("iGroupId") iGroupId: Long? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>

    /**
     * Only offset is required. Queries are appended in parameter order, so offset 0 with iGroupId
     * 5 and no other filters requests feed?offset=0&iGroupId=5, and a null authorization omits
     * that header.
     */
    @GET("feed")
    fun feedGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Query("offset") offset: Int,
        @Header("authorization") Authorization: String? = null,
        @Query("iGroupId") iGroupId: Long? = null,
        @Query("iUserId") iUserId: Long? = null,
        @Query("likeUserId") likeUserId: Long? = null,
        @Query("search") search: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<FeedListResponse>

    @GET("feed/{iPostId}")
    fun feedIPostIdGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iPostId") iPostId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<FeedResponse>


    @FormUrlEncoded
    @POST("feed/hide")
    fun hideFeed(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iPostId") iPostId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * Unlike addFeedReport and hideFeed, this sends the post under the form key id rather than
     * iPostId. The reply is parsed as a like list instead of a plain success response.
     */
    @FormUrlEncoded
    @POST("feed/user-post-like")
    fun userPostLike(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("id") id: Long,
        @Header("lang") lang: Int? = null
    ): Call<UserFeedLikeListResponse>
}
