/*
 * Declares Retrofit calls for adding, listing, editing, deleting, liking and disliking comments.
 * Each call sends the four required headers and an optional lang header. Retrofit skips any null
 * optional field, query or header rather than sending it empty. Writes use form bodies, while
 * lookups, deletions and dislikes put the comment or target id in the URL path.
 */
package com.network.api

import com.network.model.CommentListResponse
import com.network.model.SuccessResponse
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

interface CommentApi {
    /**
     * iPostId and iParentPostCommentId both default to null and are then omitted, so nothing in
     * this signature forces the caller to supply either one. txCommentJson and type are dropped
     * the same way when they are null.
     */
    @FormUrlEncoded
    @POST("comment")
    fun addComment(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("txComment") txComment: String,
        @Field("iPostId") iPostId: Long? = null,
        @Field("iParentPostCommentId") iParentPostCommentId: Long? = null,
        @Field("txCommentJson") txCommentJson: String? = null,
        @Field("type") type: Int? = null,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * The path id is not tied to one kind of record by this signature. type, when given, is added
     * as a query parameter beside the offset, which is always sent.
     */
    @GET("comment/{id}")
    fun commentList(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("id") id: Long,
        @Query("offset") offset: Int,
        @Query("type") type: Int? = null,
        @Header("lang") lang: Int? = null
    ): Call<CommentListResponse>

    @DELETE("comment/{iPostCommentId}")
    fun deleteComment(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iPostCommentId") iPostCommentId: Long,
        @Header("lang") lang: Int? = null
     ): Call<SuccessResponse>

    /**
     * Dislike is a DELETE keyed by the comment id in the path, whereas likeComment is a POST that
     * carries the same id as a form field.
     */
    @DELETE("comment/dislike/{iPostCommentId}")
    fun commentDislikeIPostCommentIdDelete(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iPostCommentId") iPostCommentId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * The new txComment is always sent, while a null txCommentJson is left out of the body.
     */
    @FormUrlEncoded
    @PUT("comment/{iPostCommentId}")
    fun updateComment(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iPostCommentId") iPostCommentId: Long,
        @Field("txComment") txComment: String,
        @Field("txCommentJson") txCommentJson: String? = null,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("comment/like")
    fun likeComment(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iPostCommentId") iPostCommentId: Long,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>
}
