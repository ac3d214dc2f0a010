/*
 * Defines Retrofit requests for groups: creating, editing and deleting them, following, joining,
 * leaving and muting them, and managing members, moderators and join requests. Methods return lazy
 * Call objects, and each needs the nonce, timestamp and token headers. The authorization and lang
 * headers are omitted when null. Some endpoints share a path and differ only by HTTP method, such
 * as group/member/{iGroupId}/{iUserId} for PUT and DELETE, so the annotation's verb decides the
 * action.
 */
package com.network.api

import com.network.model.GroupListResponse
import com.network.model.SuccessResponse
import com.network.model.UserListResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupApi {

    /**
     * userIds is a single String field, so several members must be combined by the caller into one
     * value before this request is built.
     */
    @FormUrlEncoded
    @POST("group/member")
    fun addGroupMember(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iGroupId") iGroupId: Long,
        @Field("userIds") userIds: String,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * vGroupName and userIds are required. The optional description, category and media fields are
     * skipped when null, so a minimal group sends just those two entries.
     */
    @FormUrlEncoded
    @POST("group")
    fun createGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("vGroupName") vGroupName: String,
        @Field("userIds") userIds: String,
        @Field("txDescription") txDescription: String? = null,
        @Field("tiGroupCategory") tiGroupCategory: Int? = null,
        @Field("vMediaFile") vMediaFile: String? = null,
        @Field("biFileSize") biFileSize: Long? = null,
        @Field("vFileType") vFileType: String? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    @DELETE("group/{iGroupId}")
    fun deleteGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * followGroup and unfollowGroup both use PUT with no body, so the action is chosen only by the
     * follow or unfollow path segment.
     */
    @PUT("group/follow/{iGroupId}")
    fun followGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * Queries come out in parameter order, so offset 0, iUserId 8 and search "run" request
     * group?offset=0&iUserId=8&search=run. A null search drops that query.
     */
    @GET("group")
    fun groupList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Query("offset") offset: Int,
        @Query("iUserId") iUserId: Int,
        @Query("search") search: String? = null,
        @Header("lang") lang: Int? = null,
    ): Call<GroupListResponse>


    @FormUrlEncoded
    @POST("group/join-member")
    fun joinMember(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iGroupId") iGroupId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    @DELETE("group/leave/{iGroupId}")
    fun leaveGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * Both ids fill the path in template order, so group 3 and user 9 with type 1 give PUT
     * group/member/3/9?type=1. That is the same path that removeGroupMember deletes.
     */
    @PUT("group/member/{iGroupId}/{iUserId}")
    fun makeModerator(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Path("iUserId") iUserId: Long,
        @Query("type") type: Int? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * The group id goes in the path and the page is chosen by offset, so group 3 at offset 20
     * requests group/member/3?offset=20.
     */
    @GET("group/member/{iGroupId}")
    fun memberList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null,
    ): Call<UserListResponse>


    /**
     * The form keys are iGroupId and muteUnmteFlag exactly as written. The group id here is an
     * Int, while the other group calls take a Long.
     */
    @FormUrlEncoded
    @POST("group/mute-unmute-group")
    fun muteUnmuteGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iGroupId") iGroupId: Int,
        @Field("muteUnmteFlag") muteUnmteFlag: Int,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * A DELETE carries no form body, so both ids travel in the path, for example DELETE
     * group/member/3/9.
     */
    @DELETE("group/member/{iGroupId}/{iUserId}")
    fun removeGroupMember(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Path("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    @PUT("group/unfollow/{iGroupId}")
    fun unfollowGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * Form encoding with PUT sends these fields as the body of group/{iGroupId}. vGroupName must
     * be sent on every update, even when only other fields change, and null optional fields are
     * omitted.
     */
    @FormUrlEncoded
    @PUT("group/{iGroupId}")
    fun updateGroup(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Path("iGroupId") iGroupId: Long,
        @Field("vGroupName") vGroupName: String,
        @Field("tiGroupCategory") tiGroupCategory: Int? = null,
        @Field("type") type: Int? = null,
        @Field("txDescription") txDescription: String? = null,
        @Field("vMediaFile") vMediaFile: String? = null,
        @Field("biFileSize") biFileSize: Long? = null,
        @Field("vFileType") vFileType: String? = null,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>


    /**
     * All three fields are required and go into the form body, so iGroupId 3, iUserId 9 and
     * tiStatus 1 send iGroupId=3&iUserId=9&tiStatus=1.
     */
    @FormUrlEncoded
    @POST("group/update-request-status")
    fun updateRequestStatus(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") Authorization: String? ,
        @Field("iGroupId") iGroupId: Long,
        @Field("iUserId") iUserId: Long,
        @Field("tiStatus") tiStatus: Long,
        @Header("lang") lang: Int? = null,
    ): Call<SuccessResponse>
}
