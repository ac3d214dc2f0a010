package com.network.api

import com.network.model.ContentPageResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ContentPageApi {
    /**
     * API is used to get a content page (terms, privacy policy, help) by its slug.
     */
    @GET("content-pages/{slug}")
    fun contentPagesSlugGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Path("slug") slug: String, @Header("lang") lang: Int? = null): Call<ContentPageResponse>
}
