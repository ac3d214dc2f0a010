package com.network.api

import com.network.model.AdsCreateResponse
import com.network.model.AdsDetailResponse
import com.network.model.AdsListResponse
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

interface AdsApi {
    /**
     * API is used to extend the ADS expire date.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @FormUrlEncoded
    @POST("ads/extend-expire-date")
    fun addExtendExpireDate(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iAdId") iAdId: Long, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API is used for ADS feed Inappropriate.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @FormUrlEncoded
    @POST("ads/report")
    fun addFeedReport(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iAdId") iAdId: Long, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API use for GET single Ad details.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param lang The lang parameter
     * @return [Call]<[AdsDetailResponse]>
     */
    @GET("ads/{iAdId}")
    fun adsDetail(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Path("iAdId") iAdId: Long, @Header("lang") lang: Int? = null): Call<AdsDetailResponse>
    
    /**
     * API use for GET Ads list.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param offset The offset parameter
     * @param authorization Authorization for every request
     * @param iUserId The iUserId parameter
     * @param myAds The myAds parameter
     * @param search The search parameter
     * @param sort The sort parameter
     * @param filter The filter parameter
     * @param showHistory The showHistory parameter
     * @param lang The lang parameter
     * @return [Call]<[AdsListResponse]>
     */
    @GET("ads")
    fun adsList(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Query("offset") offset: Int, @Header("authorization") authorization: String? = null, @Query("iUserId") iUserId: Long? = null, @Query("myAds") myAds: Int? = null, @Query("search") search: String? = null, @Query("sort") sort: Int? = null, @Query("filter") filter: String? = null, @Query("showHistory") showHistory: Int? = null, @Header("lang") lang: Int? = null): Call<AdsListResponse>
    
    /**
     * API use for Make an Offer for ADS Price.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param fPrice The fPrice parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @FormUrlEncoded
    @POST("ads/make-offer")
    fun adsMakeOffer(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iAdId") iAdId: Long, @Field("fPrice") fPrice: Double, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API use for sell Vehicle.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iUserId The iUserId parameter
     * @param vBrandName The vBrandName parameter
     * @param vModelName The vModelName parameter
     * @param iModelYear The iModelYear parameter
     * @param vEngineType The vEngineType parameter
     * @param tiAutomaticShift The tiAutomaticShift parameter
     * @param vCarType The vCarType parameter
     * @param vBodyType The vBodyType parameter
     * @param vColorCode The vColorCode parameter
     * @param tiMetallic The tiMetallic parameter
     * @param fMileage The fMileage parameter
     * @param vEngineVolume The vEngineVolume parameter
     * @param vEnginePower The vEnginePower parameter
     * @param mediaData The mediaData parameter
     * @param fPrice The fPrice parameter
     * @param tiServiceBook The tiServiceBook parameter
     * @param vOriginalLocation The vOriginalLocation parameter
     * @param tiShowEmail The tiShowEmail parameter
     * @param tiShowTelePhone The tiShowTelePhone parameter
     * @param iVehicleId The iVehicleId parameter
     * @param vMileageType The vMileageType parameter
     * @param vVehicleID The vVehicleID parameter
     * @param vVehicleColorCode The vVehicleColorCode parameter
     * @param txDescription The txDescription parameter
     * @param vCurrencyType The vCurrencyType parameter
     * @param vRemark The vRemark parameter
     * @param dbLatitude The dbLatitude parameter
     * @param dbLongitude The dbLongitude parameter
     * @param lang The lang parameter
     * @return [Call]<[AdsCreateResponse]>
     */
    @FormUrlEncoded
    @POST("ads/sell-car")
    fun adsSellCar(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iUserId") iUserId: Long, @Field("vBrandName") vBrandName: String, @Field("vModelName") vModelName: String, @Field("iModelYear") iModelYear: Int, @Field("vEngineType") vEngineType: String, @Field("tiAutomaticShift") tiAutomaticShift: Int, @Field("vCarType") vCarType: String, @Field("vBodyType") vBodyType: String, @Field("vColorCode") vColorCode: String, @Field("tiMetallic") tiMetallic: Int, @Field("fMileage") fMileage: Float, @Field("vEngineVolume") vEngineVolume: String, @Field("vEnginePower") vEnginePower: String, @Field("mediaData") mediaData: String, @Field("fPrice") fPrice: Double, @Field("tiServiceBook") tiServiceBook: Int, @Field("vOriginalLocation") vOriginalLocation: String, @Field("tiShowEmail") tiShowEmail: Int, @Field("tiShowTelePhone") tiShowTelePhone: Int, @Field("iVehicleId") iVehicleId: Long? = null, @Field("vMileageType") vMileageType: String? = null, @Field("vVehicleID") vVehicleID: String? = null, @Field("vVehicleColorCode") vVehicleColorCode: String? = null, @Field("txDescription") txDescription: String? = null, @Field("vCurrencyType") vCurrencyType: String? = null, @Field("vRemark") vRemark: String? = null, @Field("dbLatitude") dbLatitude: Double? = null, @Field("dbLongitude") dbLongitude: Double? = null, @Header("lang") lang: Int? = null): Call<AdsCreateResponse>
    
    /**
     * API use for sell Vehicle Parts.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iUserId The iUserId parameter
     * @param vPartType The vPartType parameter
     * @param iModelYear The iModelYear parameter
     * @param tiIsNew The tiIsNew parameter
     * @param vPartTitle The vPartTitle parameter
     * @param mediaData The mediaData parameter
     * @param fPrice The fPrice parameter
     * @param vOriginalLocation The vOriginalLocation parameter
     * @param tiShowEmail The tiShowEmail parameter
     * @param tiShowTelePhone The tiShowTelePhone parameter
     * @param txDescription The txDescription parameter
     * @param vCurrencyType The vCurrencyType parameter
     * @param vRemark The vRemark parameter
     * @param dbLatitude The dbLatitude parameter
     * @param dbLongitude The dbLongitude parameter
     * @param lang The lang parameter
     * @return [Call]<[AdsCreateResponse]>
     */
    @FormUrlEncoded
    @POST("ads/sell-car-part")
    fun adsSellCarPart(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Field("iUserId") iUserId: Long, @Field("vPartType") vPartType: String, @Field("iModelYear") iModelYear: Int, @Field("tiIsNew") tiIsNew: Int, @Field("vPartTitle") vPartTitle: String, @Field("mediaData") mediaData: String, @Field("fPrice") fPrice: Double, @Field("vOriginalLocation") vOriginalLocation: String, @Field("tiShowEmail") tiShowEmail: Int, @Field("tiShowTelePhone") tiShowTelePhone: Int, @Field("txDescription") txDescription: String? = null, @Field("vCurrencyType") vCurrencyType: String? = null, @Field("vRemark") vRemark: String? = null, @Field("dbLatitude") dbLatitude: Double? = null, @Field("dbLongitude") dbLongitude: Double? = null, @Header("lang") lang: Int? = null): Call<AdsCreateResponse>
    
    /**
     * API is used for Delete Ads.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @DELETE("ads/{iAdId}")
    fun deleteAds(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Path("iAdId") iAdId: Long, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API is used posting request to Sold Ads.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param authorization Authorization for every request
     * @param iAdId The iAdId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @PUT("ads/sold/{iAdId}")
    fun soldAds(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("authorization") authorization: String, @Path("iAdId") iAdId: Long, @Header("lang") lang: Int? = null): Call<SuccessResponse>
}
