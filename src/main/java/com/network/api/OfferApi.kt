/*
 * Declares the Retrofit calls for offers: creating, reading, updating and deleting a single offer,
 * listing offers near a location, and paging through offer categories. Each takes the caller's
 * nonce, timestamp, token and authorization headers and an optional lang header. Typed responses
 * come back through Call objects that the caller executes.
 */
package com.network.api

import com.network.model.OfferCategoryResponse
import com.network.model.OfferDetailResponse
import com.network.model.OfferResponse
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

interface OfferApi {

    /**
     * The offer id is a String here but a Long in the update and view calls.
     */
    @DELETE("offer/{iOfferId}")
    fun deleteoffer(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iOfferId") iOfferId: String,
        @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Categories are paged by offset only, and no other filter is sent.
     */
    @GET("offer-category")
    fun offerCategoryGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("offset") offset: Int,
        @Header("lang") lang: Int? = null
    ): Call<OfferCategoryResponse>

    /**
     * lat and lng are always sent as strings, and the business id, title, offer and sort queries
     * are added only when non-null. The lang header sits between the required and optional
     * queries, so callers that skip it while passing later values must name their arguments.
     */
    @GET("offer/")
    fun offerGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Header("lang") lang: Int? = null,
        @Query("iBusinessDetailId") iBusinessDetailId: Long? = null,
        @Query("vTitle") vTitle: String? = null,
        @Query("vOffer") vOffer: String? = null,
        @Query("sort") sort: String? = null
    ): Call<OfferResponse>

    /**
     * Updates an offer by its Long id. The seven form fields after the path are required, vImage
     * is optional here unlike in offerPost, and each null optional field is left out of the form
     * body.
     */
    @FormUrlEncoded
    @PUT("offer/{iOfferId}")
    fun offerIOfferIdPut(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iOfferId") iOfferId: Long,
        @Field("iBusinessDetailId") iBusinessDetailId: Long,
        @Field("iOfferCategoryId") iOfferCategoryId: Long,
        @Field("vTitle") vTitle: String,
        @Field("vExpiryDate") vExpiryDate: String,
        @Field("vExpiryTime") vExpiryTime: String,
        @Field("vOffer") vOffer: String,
        @Field("txDescription") txDescription: String,
        @Header("lang") lang: Int? = null,
        @Field("vPhoneNumber") vPhoneNumber: String? = null,
        @Field("vImage") vImage: String? = null,
        @Field("vMedia") vMedia: String? = null,
        @Field("vEmailId") vEmailId: String? = null,
        @Field("txLink") txLink: String? = null
    ): Call<SuccessResponse>

    /**
     * Creating an offer requires vImage along with the same seven fields the update requires.
     * Phone, media, email and link stay optional and are omitted when null.
     */
    @FormUrlEncoded
    @POST("offer")
    fun offerPost(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iBusinessDetailId") iBusinessDetailId: Long,
        @Field("iOfferCategoryId") iOfferCategoryId: Long,
        @Field("vTitle") vTitle: String,
        @Field("vExpiryDate") vExpiryDate: String,
        @Field("vExpiryTime") vExpiryTime: String,
        @Field("vOffer") vOffer: String,
        @Field("txDescription") txDescription: String,
        @Field("vImage") vImage: String,
        @Header("lang") lang: Int? = null,
        @Field("vPhoneNumber") vPhoneNumber: String? = null,
        @Field("vMedia") vMedia: String? = null,
        @Field("vEmailId") vEmailId: String? = null,
        @Field("txLink") txLink: String? = null

    ): Call<SuccessResponse>

    /**
     * Fetches the detail of one offer by its numeric id as an OfferDetailResponse, with Retrofit
     * encoding the id into the path.
     */
    @GET("offer/view/{iOfferId}")
    fun offerViewIOfferIdGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iOfferId") iOfferId: Long,
        @Header("lang") lang: Int? = null
    ): Call<OfferDetailResponse>
}
