/*
 * Declares Retrofit calls to read, create, update, delete and report a business detail record.
 * Reads come in two forms, one by the owner's user id and one by the business id under a view
 * path, and both are parsed into the same response type. Create and update send the record as form
 * fields. Every call carries the four required headers, and Retrofit drops any null optional
 * header or field from the request instead of sending it empty.
 */
package com.network.api

import com.network.model.BusinessDetailResponse
import com.network.model.SuccessResponse
import com.network.model.UserBusinessDetailAddResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface BusinessDetailApi {

    /**
     * Looks the record up by user id, whereas businessDetailViewIBusinessIdGet reaches the same
     * kind of record by business id under the view path.
     */
    @GET("business-detail/{iUserId}")
    fun businessDetailIUserIdGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iUserId") iUserId: Long,
        @Header("lang") lang: Int? = null


        ): Call<BusinessDetailResponse>

    /**
     * Ten fields are required. The contact, website, coordinate and image size fields default to
     * null, and a null one sends no key at all rather than an empty value. Every form key,
     * including vCompnayName, is sent exactly as spelled, and the result is parsed as an add
     * response rather than a plain success.
     */
    @FormUrlEncoded
    @POST("business-detail")
    fun businessDetailPost(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("vCompnayName") vCompnayName: String,
        @Field("vTaxNumber") vTaxNumber: String,
        @Field("txAddress") txAddress: String,
        @Field("vCountry") vCountry: String,
        @Field("vCity") vCity: String,
        @Field("vPostNumber") vPostNumber: String,
        @Field("vFirstName") vFirstName: String,
        @Field("vSurName") vSurName: String,
        @Field("vEmailId") vEmailId: String,
        @Field("vBusinessImage") vBusinessImage: String,
        @Header("lang") lang: Int? = null,
        @Field("vISDCode") vISDCode: String? = null,
        @Field("vMobileNumber") vMobileNumber: String? = null,
        @Field("vWebsiteUrl") vWebsiteUrl: String? = null,
        @Field("fLongitude") fLongitude: String? = null,
        @Field("fLatitude") fLatitude: String? = null,
        @Field("fWidth") fWidth: String? = null,
        @Field("fHeight") fHeight: String? = null

        ): Call<UserBusinessDetailAddResponse>

    @GET("business-detail/view/{iBusinessId}")
    fun businessDetailViewIBusinessIdGet(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iBusinessId") iBusinessId: Long,
        @Header("lang") lang: Int? = null
    ): Call<BusinessDetailResponse>

    /**
     * Shares the business-detail/{id} template with the PUT below, but here the segment is filled
     * with a business id, while the PUT fills it with a user id.
     */
    @DELETE("business-detail/{iBusinessId}")
    fun deleteBusinessDetail(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iBusinessId") iBusinessId: Long,
        @Header("lang") lang: Int? = null
        ): Call<SuccessResponse>

    /**
     * Unlike the create call, vISDCode, vMobileNumber, fWidth and fHeight are required here, and
     * only website and coordinates may be null and omitted. Sizes and coordinates travel as
     * strings, so the caller must format the numbers before passing them.
     */
    @FormUrlEncoded
    @PUT("business-detail/{iUserId}")
    fun businessDetailIUserIdPut(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Path("iUserId") iUserId: Long,
        @Field("vCompnayName") vCompnayName: String,
        @Field("vTaxNumber") vTaxNumber: String,
        @Field("txAddress") txAddress: String,
        @Field("vCountry") vCountry: String,
        @Field("vCity") vCity: String,
        @Field("vPostNumber") vPostNumber: String,
        @Field("vFirstName") vFirstName: String,
        @Field("vSurName") vSurName: String,
        @Field("vEmailId") vEmailId: String,
        @Field("vISDCode") vISDCode: String,
        @Field("vMobileNumber") vMobileNumber: String,
        @Field("vBusinessImage") vBusinessImage: String,
        @Field("fWidth") fWidth: String,
        @Field("fHeight") fHeight: String,
        @Header("lang") lang: Int? = null,
        @Field("vWebsiteUrl") vWebsiteUrl: String? = null,
        @Field("fLongitude") fLongitude: String? = null,
        @Field("fLatitude") fLatitude: String? = null
        ): Call<SuccessResponse>

    /**
     * Sends the business detail id in the form body to the report path, and the reply is parsed
     * only as a success response.
     */
    @FormUrlEncoded
    @POST("business-detail/report")
    fun addFeedReport(
        @Header("nonce") nonce: String,
        @Header("timestamp") timestamp: String,
        @Header("token") token: String,
        @Header("authorization") authorization: String,
        @Field("iBusinessDetailId") iBusinessDetailId: Long,
        @Header("lang") lang: Int? = null

        ): Call<SuccessResponse>
}
