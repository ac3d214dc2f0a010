package com.network.api

import com.network.model.CityListResponse
import com.network.model.CountryListResponse
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * These oauth endpoints send the nonce, timestamp and token headers but no authorization header.
 * The exception is oauthSignupPost, which adds that header only when it is not null. Retrofit
 * leaves out any header or form field whose value is null, so optional device details, vehicle
 * details and lang are simply absent. The city id is a String path value that Retrofit
 * percent-encodes, so "12/3" is sent as "12%2F3" and stays a single segment. In oauthResendOtpPost
 * and oauthVerifyOtpPost both vMobileNumber and vEmailId are optional, and whichever is null is
 * dropped from the form. iOTP is an Int, so leading zeros are not kept: a code typed as "0123" is
 * sent as "123". In oauthSocialSigninPost, lang comes sixth, before the optional fields, while in
 * the other methods it is last. Positional calls must follow that order; named arguments avoid the
 * mismatch. Credentials such as vPassword and accessToken travel in the form-encoded POST body,
 * not in the URL.
 */
interface AuthenticationApi {
    /**
     * API is used for GET City List Based on the country Id.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param id The iCountryId parameter
     * @param lang The lang parameter
     * @return [Call]<[CityListResponse]>
     */
    @GET("oauth/cities/{id}")
    fun oauthCitiesIdGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Path("id") id: String, @Header("lang") lang: Int? = null): Call<CityListResponse>
    
    /**
     * API is used for GET Country List.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param lang The lang parameter
     * @return [Call]<[CountryListResponse]>
     */
    @GET("oauth/countries")
    fun oauthCountriesGet(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Header("lang") lang: Int? = null): Call<CountryListResponse>
    
    /**
     * API is used for Forgot Password, Any Active user will be able to request for new password
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param vEmailId The vEmailId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/forgot-password")
    fun oauthForgotPasswordPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("vEmailId") vEmailId: String, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API is used for Resend OTP
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param vMobileNumber The vMobileNumber parameter
     * @param vEmailId The vEmailId parameter
     * @param lang The lang parameter
     * @return [Call]<[SuccessResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/resend-otp")
    fun oauthResendOtpPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("vMobileNumber") vMobileNumber: String? = null, @Field("vEmailId") vEmailId: String? = null, @Header("lang") lang: Int? = null): Call<SuccessResponse>
    
    /**
     * API is used for Sign in to the application.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param vEmailId User email Id
     * @param vPassword User password
     * @param vDeviceToken User Device Token
     * @param tiDeviceType Device type
     * @param dbOsVersion Device OS Version
     * @param vDeviceName Device name
     * @param lang The lang parameter
     * @return [Call]<[UserMasterResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/signin")
    fun oauthSigninPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("vEmailId") vEmailId: String, @Field("vPassword") vPassword: String, @Field("vDeviceToken") vDeviceToken: String? = null, @Field("tiDeviceType") tiDeviceType: Int? = null, @Field("dbOsVersion") dbOsVersion: String? = null, @Field("vDeviceName") vDeviceName: String? = null, @Header("lang") lang: Int? = null): Call<UserMasterResponse>
    
    /**
     * API is used for user Registration
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param vName Full Name of the user
     * @param vEmailId Email Id of the user
     * @param vPassword Password
     * @param vCity The vCity parameter
     * @param vCountry The vCountry parameter
     * @param tiPedastrain The tiPedastrain parameter
     * @param tiIsMobile The tiIsMobile parameter
     * @param tiGender The tiGender parameter
     * @param dDOB The dDOB parameter
     * @param vISDCode The vISDCode parameter
     * @param vMobileNumber The vMobileNumber parameter
     * @param vProfilePic The vProfilePic parameter
     * @param iVehicleTypeId The iVehicleTypeId parameter
     * @param vVehiclePlateNo The vVehiclePlateNo parameter
     * @param iVehicleBrandId The iVehicleBrandId parameter
     * @param iVehicleModelId The iVehicleModelId parameter
     * @param iVehicleColorId The iVehicleColorId parameter
     * @param vVehicleColorCode The vVehicleColorCode parameter
     * @param iManufactureYearId The iManufactureYearId parameter
     * @param tiIsEmeregencyVehicle The tiIsEmeregencyVehicle parameter
     * @param authorization The authorization parameter
     * @param lang The lang parameter
     * @return [Call]<[UserMasterResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/signup")
    fun oauthSignupPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("vName") vName: String, @Field("vEmailId") vEmailId: String, @Field("vPassword") vPassword: String, @Field("vCity") vCity: String, @Field("vCountry") vCountry: String, @Field("tiPedastrain") tiPedastrain: Int, @Field("tiIsMobile") tiIsMobile: Int, @Field("tiGender") tiGender: Int? = null, @Field("dDOB") dDOB: String? = null, @Field("vISDCode") vISDCode: String? = null, @Field("vMobileNumber") vMobileNumber: String? = null, @Field("vProfilePic") vProfilePic: String? = null, @Field("iVehicleTypeId") iVehicleTypeId: Int? = null, @Field("vVehiclePlateNo") vVehiclePlateNo: String? = null, @Field("iVehicleBrandId") iVehicleBrandId: Int? = null, @Field("iVehicleModelId") iVehicleModelId: Int? = null, @Field("iVehicleColorId") iVehicleColorId: Int? = null, @Field("vVehicleColorCode") vVehicleColorCode: String? = null, @Field("iManufactureYearId") iManufactureYearId: Int? = null, @Field("tiIsEmeregencyVehicle") tiIsEmeregencyVehicle: Int? = null, @Header("authorization") authorization: String? = null, @Header("lang") lang: Int? = null): Call<UserMasterResponse>
    
    /**
     * API is used for Social Sign to the application.
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param service Social login service
     * @param accessToken Access token from the social login service
     * @param lang The lang parameter
     * @param vEmailId Email Id of the user
     * @param vName Full Name of the user
     * @param vDeviceToken User Device Token
     * @param tiDeviceType Device type
     * @param dbOsVersion Device OS Version
     * @param vDeviceName Device name
     * @return [Call]<[UserMasterResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/social-signin")
    fun oauthSocialSigninPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("service") service: String, @Field("accessToken") accessToken: String, @Header("lang") lang: Int? = null, @Field("vEmailId") vEmailId: String? = null, @Field("vName") vName: String? = null, @Field("vDeviceToken") vDeviceToken: String? = null, @Field("tiDeviceType") tiDeviceType: Int? = null, @Field("dbOsVersion") dbOsVersion: String? = null, @Field("vDeviceName") vDeviceName: String? = null): Call<UserMasterResponse>
    
    /**
     * API is used for OTP Verification, User will be able to verify the Mobile Number
     * 
     * @param nonce Unique Id for every request
     * @param timestamp Timestamp for every request (unique numeric value)
     * @param token App Token for every request
     * @param iOTP OTP Code
     * @param vMobileNumber The vMobileNumber parameter
     * @param vEmailId The vEmailId parameter
     * @param vDeviceToken User Device Token
     * @param tiDeviceType Device type
     * @param dbOsVersion Device OS Version
     * @param vDeviceName Device name
     * @param lang The lang parameter
     * @return [Call]<[UserMasterResponse]>
     */
    @FormUrlEncoded
    @POST("oauth/verify-otp")
    fun oauthVerifyOtpPost(@Header("nonce") nonce: String, @Header("timestamp") timestamp: String, @Header("token") token: String, @Field("iOTP") iOTP: Int, @Field("vMobileNumber") vMobileNumber: String? = null, @Field("vEmailId") vEmailId: String? = null, @Field("vDeviceToken") vDeviceToken: String? = null, @Field("tiDeviceType") tiDeviceType: Int? = null, @Field("dbOsVersion") dbOsVersion: String? = null, @Field("vDeviceName") vDeviceName: String? = null, @Header("lang") lang: Int? = null): Call<UserMasterResponse>
}
