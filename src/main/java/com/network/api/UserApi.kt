/*
 * Declares the Retrofit contract for the user endpoints: each method describes one HTTP request,
 * and its annotations fix the path, the verb and how the body is encoded. Every method takes the
 * same nonce, timestamp and token headers, a nullable authorization header and an optional lang
 * header, so callers must have those values ready for each call. Arguments become form fields,
 * query parameters, path segments or multipart parts, and the reply is parsed into the model type
 * named in the returned Call. Nothing is sent until that Call is executed or enqueued, and a Call
 * can run only once, so a retry needs a clone.
 */
package com.network.api

import com.network.model.MuteUnmuteResponse
import com.network.model.ServicesResponse
import com.network.model.SubscriberSubscriptionListResponse
import com.network.model.SuccessResponse
import com.network.model.UserInfoListResponse
import com.network.model.UserInfoResponse
import com.network.model.UserListResponse
import com.network.model.UserMasterResponse
import com.network.model.UserResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations. Header, field and query
 * arguments that are null are left out of the request rather than sent empty. Because of that, the
 * defaulted lang and the optional parameters can simply be omitted by Kotlin callers.
 */
interface UserApi {

    /**
     * Sends vImage as a single form field; whatever the caller passes, such as a reference or an
     * encoded value, goes through unchanged as text.
     */
    @FormUrlEncoded
    @POST("user/add-images")
    fun addImages(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("vImage") vImage: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Posts a rating from the caller to the user iToUserId; fRating is form-encoded as its decimal
     * text, for example 4.5 becomes "4.5".
     */
    @FormUrlEncoded
    @POST("user/rating")
    fun addUserRating(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iToUserId") iToUserId: Long,
            @Field("fRating") fRating: Float,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Files a report against iToUserId with free text in txContent; both fields are required and
     * non-null.
     */
    @FormUrlEncoded
    @POST("user/report")
    fun addUserReport(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iToUserId") iToUserId: Long,
            @Field("txContent") txContent: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Both vVideo and vVideoThumbnail may be null, and a null field is dropped from the body. If
     * both are null, the POST is sent with an empty form.
     */
    @FormUrlEncoded
    @POST("user/add-video")
    fun addVideo(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Header("lang") lang: Int? = null,
            @Field("vVideo") vVideo: String? = null,
            @Field("vVideoThumbnail") vVideoThumbnail: String? = null
    ): Call<SuccessResponse>

    /**
     * Paged listing in which offset is always sent as a query parameter. The group, user and
     * search filters are added only when non-null, so calling with just an offset asks for the
     * unfiltered page.
     */
    @GET("user/categorized-member")
    fun categorizedMember(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Query("offset") offset: Int,
            @Query("iGroupId") iGroupId: Long? = null,
            @Query("iUserId") iUserId: Long? = null,
            @Query("search") search: String? = null,
            @Header("lang") lang: Int? = null
    ): Call<UserListResponse>

    /**
     * Sends all three password values as form fields; nothing here compares newPassword with
     * confirmPassword, so any such check happens on the server.
     */
    @FormUrlEncoded
    @POST("user/change-password")
    fun changePassword(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("currentPassword") currentPassword: String,
            @Field("newPassword") newPassword: String,
            @Field("confirmPassword") confirmPassword: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * iUserImgId is a String rather than a Long, so the caller decides its exact text, which may
     * be one id or a list the server accepts.
     */
    @FormUrlEncoded
    @POST("user/delete-images")
    fun deleteImages(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iUserImgId") iUserImgId: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * A GET that carries no user id or body, only the shared headers, so the request says which
     * account it acts on only through those headers.
     */
    @GET("user/delete-user")
    fun deleteUser(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Like deleteImages, the video id is passed as a String field and sent exactly as given.
     */
    @FormUrlEncoded
    @POST("user/delete-videos")
    fun deleteVideos(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iUserVideoId") iUserVideoId: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * friendList is one form field of text; the caller must serialize the list into the format the
     * server expects before calling.
     */
    @FormUrlEncoded
    @POST("user/invite-friends")
    fun inviteFriends(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("friendList") friendList: String,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Either iUserImgId or iUserVideoId may be supplied. Whichever is null is omitted, so passing
     * exactly one selects whether an image or a video is targeted. likeDislike is always sent.
     */
    @FormUrlEncoded
    @POST("user/like-dislike-post-other-user-profile")
    fun likeDislikePostOtherUserProfile(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("likeDislike") likeDislike: Int,
            @Field("iUserImgId") iUserImgId: Long? = null,
            @Field("iUserVideoId") iUserVideoId: Long? = null,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * The only endpoint here that returns MuteUnmuteResponse; isMute is an Int flag sent as its
     * numeric text.
     */
    @FormUrlEncoded
    @POST("user/mute-unmute-notifications")
    fun muteUnmuteNotifications(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iUserId") iUserId: Long,
            @Field("isMute") isMute: Int,
            @Header("lang") lang: Int? = null
    ): Call<MuteUnmuteResponse>

    /**
     * A POST with no fields and no form encoding, so Retrofit sends an empty body; only the
     * headers carry information.
     */
    @POST("user/sign-out")
    fun signout(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * subscribeUnsubscribe is an Int flag; one endpoint handles both directions, and the value
     * decides which.
     */
    @FormUrlEncoded
    @POST("user/subscribe-unsubscribe-user")
    fun subscribeUnsubscribeUser(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iUserId") iUserId: Long,
            @Field("subscribeUnsubscribe") subscribeUnsubscribe: Int,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Mixes encodings: offset goes into the URL query string, while iUserId, listType and the
     * optional search go into the form body. Moving offset to a Field would change where the
     * server looks for it.
     */
    @FormUrlEncoded
    @POST("user/subscriber-subscription-list")
    fun subscriberSubscriptionList(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("iUserId") iUserId: Long,
            @Field("listType") listType: Int,
            @Query("offset") offset: Int,
            @Field("search") search: String? = null,
            @Header("lang") lang: Int? = null
    ): Call<SubscriberSubscriptionListResponse>

    /**
     * tiIsLocationOn is sent as an Int flag rather than a Boolean, so callers pass the numeric
     * value directly.
     */
    @FormUrlEncoded
    @POST("user/update-location-permission")
    fun updateLocationPermission(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("tiIsLocationOn") tiIsLocationOn: Int,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * vProfessionalIDPic is required, while biFileSize and vFileType are sent only when non-null.
     * The reply is parsed as the updated UserMasterResponse rather than a plain success flag.
     */
    @FormUrlEncoded
    @POST("user/add-professional-id")
    fun userAddProfessionalIdPost(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("vProfessionalIDPic") vProfessionalIDPic: String,
            @Field("biFileSize") biFileSize: Long? = null,
            @Field("vFileType") vFileType: String? = null,
            @Header("lang") lang: Int? = null
    ): Call<UserMasterResponse>

    /**
     * Sends tiPedastrain as a single Int form field; the field name is used exactly as the server
     * spells it.
     */
    @FormUrlEncoded
    @POST("user/change-user-status")
    fun userChangeUserStatusPost(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("tiPedastrain") tiPedastrain: Int,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * Multipart request: the named String and Int parts are turned into bodies by the configured
     * converter. vProfilePic is a prebuilt MultipartBody.Part and carries its own name and content
     * type, which is why its annotation has no name. A null picture is left out.
     */
    @Multipart
    @POST("user/edit-profile")
    fun userEditProfilePost(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Part("vName") vName: String,
            @Part("vCity") vCity: String,
            @Part("vCountry") vCountry: String,
            @Part("tiGender") tiGender: Int? = null,
            @Part("dDOB") dDOB: String? = null,
            @Part vProfilePic: MultipartBody.Part? = null,
            @Header("lang") lang: Int? = null
    ): Call<UserMasterResponse>

    /**
     * No form-encoding annotation and no fields, so the POST body is empty even though the
     * Content-Type header is set statically to form encoding.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("user/get-services")
    fun userGetServicesPost(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Header("lang") lang: Int? = null
    ): Call<ServicesResponse>

    /**
     * Same path as viewUserProfile but with PUT, so the verb decides between update and read.
     * tiIsProxomity, vName, vCity and vCountry are always sent, and every other field is included
     * only when non-null, so omitted values are not overwritten with blanks.
     */
    @FormUrlEncoded
    @PUT("user/{iUserId}")
    fun userIUserIdPut(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Path("iUserId") iUserId: Long,
            @Field("tiIsProxomity") tiIsProxomity: Long,
            @Field("vName") vName: String,
            @Field("vCity") vCity: String,
            @Field("vCountry") vCountry: String,
            @Field("vEmailId") vEmailId: String? = null,
            @Field("vISDCode") vISDCode: String? = null,
            @Field("vMobileNumber") vMobileNumber: String? = null,
            @Field("tiGender") tiGender: Int? = null,
            @Field("dDOB") dDOB: String? = null,
            @Field("vWebSite") vWebSite: String? = null,
            @Field("iVehicleTypeId") iVehicleTypeId: Int? = null,
            @Field("vProfilePic") vProfilePic: String? = null,
            @Header("lang") lang: Int? = null,
            @Field("iServiceId") iServiceId: Int? = null,
            @Field("vFrontLine") vFrontLine: String? = null,
            @Field("vEmoji") vEmoji: String? = null,
            @Field("txAbout") txAbout: String? = null
    ): Call<UserMasterResponse>

    /**
     * iUserId fills the path segment, for example 42 gives user/info/42, and the reply is a single
     * UserInfoResponse.
     */
    @GET("user/info/{iUserId}")
    fun userInfo(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Path("iUserId") iUserId: Long,
            @Header("lang") lang: Int? = null
    ): Call<UserInfoResponse>

    /**
     * Unlike userInfo, the path value is a String and the reply is a list type. Retrofit
     * percent-encodes the value into the path segment, so characters that are special in URLs are
     * not passed raw.
     */
    @GET("user/info-all/{iUserId}")
    fun userInfoAll(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Path("iUserId") iUserId: String,
            @Header("lang") lang: Int? = null
    ): Call<UserInfoListResponse>

    /**
     * Like categorizedMember but on the base user path, with an extra optional isFollow filter. A
     * null isFollow leaves that query parameter out.
     */
    @GET("user")
    fun userList(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Query("offset") offset: Int,
            @Query("iGroupId") iGroupId: Long? = null,
            @Query("iUserId") iUserId: Long? = null,
            @Query("search") search: String? = null,
            @Query("isFollow") isFollow: Int? = null,
            @Header("lang") lang: Int? = null
    ): Call<UserListResponse>

    /**
     * All three contact fields are optional. Passing only vEmailId sends just that field, and
     * passing none posts an empty form.
     */
    @FormUrlEncoded
    @POST("user/update-mobile-number")
    fun userUpdateMobileNumberPost(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Field("vISDCode") vISDCode: String? = null,
            @Field("vMobileNumber") vMobileNumber: String? = null,
            @Field("vEmailId") vEmailId: String? = null,
            @Header("lang") lang: Int? = null
    ): Call<SuccessResponse>

    /**
     * GET on user/{iUserId}, parsed as UserResponse rather than the UserMasterResponse returned by
     * the PUT on the same path.
     */
    @GET("user/{iUserId}")
    fun viewUserProfile(
            @Header("nonce") nonce: String,
            @Header("timestamp") timestamp: String,
            @Header("token") token: String,
            @Header("authorization") authorization: String?,
            @Path("iUserId") iUserId: Long,
            @Header("lang") lang: Int? = null
    ): Call<UserResponse>

}
