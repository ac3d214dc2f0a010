/*
 * Declares a Retrofit interface whose four form-encoded POST calls list, add, view-or-like and
 * delete stories. Every call carries nonce, timestamp, token and authorization headers plus an
 * optional lang header, and returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.network.api

import com.network.model.StoryListResponse
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface StoryApi {

    /**
     * Only iUserId travels in the form body; proximity, lat and long are appended to the URL, and
     * Retrofit drops any of these left null.
     */
    @FormUrlEncoded
    @POST("story")
    fun index(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserId") iUserId: Long? = null,
        @Query("proximity") proximity: Int? = null,
        @Query("lat") lat: String? = null,
        @Query("long") long: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<StoryListResponse>

    /**
     * Only tiVisibility is mandatory; each null optional field is left out of the form body, so
     * callers can send partial media metadata.
     */
    @FormUrlEncoded
    @POST("story/add-story")
    fun addStory(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("tiVisibility") tiVisibility: Int,
        @Field("tiMediaType") tiMediaType: Int? = null,
        @Field("vMediaFile") vMediaFile: String? = null,
        @Field("vLocation") vLocation: String? = null,
        @Field("dbLatitude") dbLatitude: Double? = null,
        @Field("dbLongitude") dbLongitude: Double? = null,
        @Field("biFileSize") biFileSize: String? = null,
        @Field("vFileType") vFileType: String? = null,
        @Field("fWidth") fWidth: String? = null,
        @Field("fHeight") fHeight: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Both fields are required, so the form body always has iUserStoryId and viewLikeFlag.
     */
    @FormUrlEncoded
    @POST("story/view-like-story")
    fun viewLikeStory(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserStoryId") iUserStoryId: Int,
        @Field("viewLikeFlag") viewLikeFlag: Int,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * The story to delete is identified solely by iUserStoryId in the form body.
     */
    @FormUrlEncoded
    @POST("story/delete-story")
    fun deleteStory(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iUserStoryId") iUserStoryId: Int,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>
}
