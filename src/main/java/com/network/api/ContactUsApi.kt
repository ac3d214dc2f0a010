/*
 * Declares the single Retrofit call that posts a contact message as a form body with name, email,
 * title and message fields. It sends the four required headers, plus an optional lang header that
 * is omitted when null.
 */
package com.network.api

import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface ContactUsApi {

     @FormUrlEncoded
     @POST("contact-us")
     fun create(
         @Header("nonce") nonce: String,
         @Header("timestamp") timestamp: String,
         @Header("token") token: String,
         @Header("authorization") authorization: String,
         @Field("vName") vName : String,
         @Field("vEmailId") vEmailId  : String,
         @Field("vTitle") vTitle   : String,
         @Field("txMessage") txMessage : String,
         @Header("lang") lang: Int? = null

         ): Call<SuccessResponse>



}
