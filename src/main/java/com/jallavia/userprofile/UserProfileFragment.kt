/*
 * Shows another user's profile. On view creation it reads USER_ID from the arguments, fetches the
 * profile through a signed UserApi call, and fills in email, website, about text, status, and two
 * horizontal strips of image and video tiles. Each tile loads its picture behind a spinner
 * placeholder, opens a full viewer when tapped, and sends a like from its bottom bar through a
 * second signed call. A successful like starts UserProfileActivityNwq for the same user id rather
 * than changing the counts shown. profileUserId is the state all these paths share, and it stays 0
 * until setupWebsiteLink reads the argument.
 */
package com.jallavia.userprofile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import app.callbacks.SelectionListener
import app.ids.ViewIds

import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.ads.AdsImagePagerAdapter
import com.jallavia.base.BaseFragment
import com.jallavia.business.MultipleImageActivity
import com.jallavia.feed.VideoViewAboutUsActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserImagesFields
import com.network.model.UserResponse
import com.network.model.UserResponseFields
import com.network.model.UserVideosFields

import org.apache.commons.lang3.StringEscapeUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements AdsImagePagerAdapter.ImageListener, although none of the shown members override
 * anything from that interface.
 */
class UserProfileFragment : BaseFragment(), AdsImagePagerAdapter.ImageListener {

    /**
     * Replaced as a whole by the response data in fetchUserProfile; the empty default only exists
     * so the field is never null before the fetch returns.
     */
    private var profile = UserResponseFields()
    /**
     * Set once from the USER_ID argument. It is forwarded to every screen this fragment starts, so
     * those screens get 0 if they open before setupWebsiteLink has run.
     */
    private var profileUserId: Long = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SelectionListener) {
            val listener: SelectionListener = context
        }

    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    /**
     * setupWebsiteLink calls requireView(), so it can only run here or later, once the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebsiteLink()
    }

    /**
     * Adds one tile per image to llAboutImages in list order. A tile's index i travels to the
     * viewer as its start position, so the tile order must match the list order.
     */
    private fun inflateImageViews(list: List<UserImagesFields>) {
        for (i in list.indices) {
            // context!! throws if the fragment has been detached; nothing inside this loop catches
            // that.
            val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val container: View = layoutInflater.inflate(R.layout.item_aboutus_image, null)

            // The like count shown is the value from the fetched profile and is not refreshed
            // after a like.
            container.findViewById<AppCompatTextView>(ViewIds.textLikeCountImage).text = list[i].likeCount.toString()


            // The spinner is the placeholder while the image loads; R.drawable.placeholder
            // replaces it if loading fails.
            val circularProgressDrawable = CircularProgressDrawable(container.findViewById<AppCompatImageView>(ViewIds.imgAboutProfile).context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()


            ImageLoader.with(container.findViewById<AppCompatImageView>(ViewIds.imgAboutProfile).context).load(list[i].vImage)
                    .apply(RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                    .into(container.findViewById<AppCompatImageView>(ViewIds.imgAboutProfile))

            val image = list[i].vImage
            val id = list[i].iUserImgId


            // Captured id is the image's iUserImgId. Any exception from the like call is printed
            // and dropped, so a tap can silently do nothing.
            container.findViewById<LinearLayout>(ViewIds.llBottomImageAbout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        sendImageLike(id)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })



            // Passes the whole list plus the tapped index, so the viewer can page through every
            // image and start at the one tapped.
            container.findViewById<AppCompatImageView>(ViewIds.imgAboutProfile).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        val intent = Intent(activity!!, MultipleImageActivity::class.java)
                        // The cast requires the list to be an ArrayList at runtime. If it is not,
                        // the cast throws, the catch below prints it, and no screen opens.
                        intent.putParcelableArrayListExtra("userprofile", list as ArrayList<UserImagesFields>)
                        intent.putExtra("name", "")
                        intent.putExtra("USER_ID", profileUserId)
                        intent.putExtra("list_item_position", i)
                        intent.putExtra("is_my_profile", false)
                        startActivity(intent)


                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

            })

            // Looks the strip up in the fragment's root view on every pass. The tile was inflated
            // with a null parent, so it takes its layout parameters from this strip only when
            // added.
            requireView().findViewById<LinearLayout>(ViewIds.llAboutImages).addView(container)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }



    /**
     * Builds video tiles the same way inflateImageViews builds image tiles, but a tap opens a
     * single-video player. The isNotEmpty guard is redundant with the loop, and the caller only
     * calls this for non-empty lists.
     */
    private fun inflateVideoViews(list: List<UserVideosFields>) {
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // The thumbnail comes from vVideoThumbnail, while the player gets the vVideo URL
                // captured below.
                val container: View = layoutInflater.inflate(R.layout.items_abouts_video_delete, null)

                container.findViewById<AppCompatTextView>(ViewIds.textLikeCount).text =
                        list[i].likeCount.toString()


                val circularProgressDrawable = CircularProgressDrawable(container.findViewById<AppCompatImageView>(ViewIds.imgVideo).context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 30f
                circularProgressDrawable.start()


                ImageLoader.with(container.findViewById<AppCompatImageView>(ViewIds.imgVideo).context).load(list[i].vVideoThumbnail)
                        .apply(RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                        .into(container.findViewById<AppCompatImageView>(ViewIds.imgVideo))

                val image = list[i].vVideo
                // In this layout the favourite bar is shown and the cancel icon hidden, so each
                // tile offers liking but not removal.
                container.findViewById<LinearLayout>(ViewIds.llBottomFav).visibility = View.VISIBLE
                container.findViewById<AppCompatImageView>(ViewIds.ivCancelVideo).visibility = View.GONE
                val videoId = list[i].iUserVideoId


                // Sends the like for iUserVideoId. Failures are printed and dropped, as with
                // images.
                container.findViewById<LinearLayout>(ViewIds.llBottomFav).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {
                            sendVideoLike(videoId)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })

                // Hands the player this tile's URL, id, list position, like state and the profile
                // owner's id. VIDEO_FAV_SHOW is always true from this screen.
                container.findViewById<AppCompatImageView>(ViewIds.imgVideo).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {
                            val intent = Intent(activity!!, VideoViewAboutUsActivity::class.java)
                            intent.putExtra("VIDEO_URL", image)
                            intent.putExtra("VIDEO_ID", videoId)
                            intent.putExtra("VIDEO_POSITION", i)
                            // Reads list[i] when tapped rather than when the tile was built. It
                            // gets the same element, because the list is not modified after the
                            // tiles are built.
                            intent.putExtra("VIDEO_LIKE_COUNT", list[i].likeCount)
                            intent.putExtra("VIDEO_LIKE_DISLIKE", list[i].likeDislike)
                            intent.putExtra("VIDEO_FAV_SHOW", true)
                            intent.putExtra("USER_ID", profileUserId)

                            startActivity(intent)
                            // The host activity is finished right after starting the player, so
                            // backing out of the player does not return to this profile.
                            activity!!.finish()

                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })

                // Tiles are appended after any already in llAboutVideo.
                requireView().findViewById<LinearLayout>(ViewIds.llAboutVideo).addView(container)

            }
        }

    }


    /**
     * Sends a like for one image, then reopens the profile screen on success. The call is
     * enqueued, so this returns before the server answers. The progress dialog opened here is
     * closed in both callbacks.
     */
    private fun sendImageLike(imageId: Long?) {

        // With no network it returns before any dialog is shown, so no dismiss is needed.
        if (!AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        val api = ApiClient().createService(UserApi::class.java)
        // Each request carries a fresh nonce, timestamp and signature from RequestSigner plus a
        // bearer token from the AUTHORIZATION preference. A missing token sends "Bearer " with
        // nothing after it. imageId fills the positional slot, unlike the named video id in
        // sendVideoLike.
        api.likeDislikePostOtherUserProfile(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer ${preferences.getString("AUTHORIZATION", "")}", 1,
                imageId, lang = language).enqueue(object : Callback<SuccessResponse> {
            // Network failure only closes the dialog; the user sees no message here.
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse?>, response: Response<SuccessResponse?>) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    // A missing header gives null, and Kotlin's nullable equals returns false for
                    // null, so only a literal "false" (case-sensitive) logs the user out.
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(activity!!)
                        return
                    }
                    // isAdded guards startActivity, because the fragment may have left its
                    // activity while the call was in flight. Any other responseCode does nothing.
                    if (response.body()?.responseCode == 200 && isAdded) {
                        val intent = Intent(activity, UserProfileActivityNwq::class.java)
                        intent.putExtra("USER_ID", profileUserId)

                        startActivity(intent)

                    }
                }
            }
        })
    }

    /**
     * Same flow as sendImageLike, except the id is passed by name as iUserVideoId so it lands in
     * the video parameter.
     */
    private fun sendVideoLike(videoId: Long?) {

        if (!AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        val api = ApiClient().createService(UserApi::class.java)
        api.likeDislikePostOtherUserProfile(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer ${preferences.getString("AUTHORIZATION", "")}", 1,
                iUserVideoId = videoId, lang = language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse?>, response: Response<SuccessResponse?>) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(activity!!)
                        return
                    }
                    if (response.body()?.responseCode == 200 && isAdded) {
                        val intent = Intent(activity, UserProfileActivityNwq::class.java)
                        intent.putExtra("USER_ID", profileUserId)
                        startActivity(intent)

                    }
                }
            }
        })
    }


    /**
     * Reads the target user id, starts the profile fetch, and makes the website text open a
     * browser. The listener is attached at once, before the fetch fills in the text.
     */
    private fun setupWebsiteLink() {

        try {

            // Bundle.getLong returns 0 when USER_ID is absent. A null arguments bundle throws
            // here, and the outer catch then skips both the fetch and the listener.
            profileUserId = arguments!!.getLong("USER_ID")

            fetchUserProfile(profileUserId)


            requireView().findViewById<AppCompatTextView>(ViewIds.textWebsite).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // trim also strips the leading tab that fetchUserProfile puts before the
                        // website text, so the scheme check sees the address itself.
                        var formattedString = requireView().findViewById<AppCompatTextView>(ViewIds.textWebsite).text.toString().trim()
                        //check if it starts with http or https
                        if (!formattedString.startsWith("http", ignoreCase = true)) {
                            formattedString = "http://$formattedString" //add scheme if not there
                        }

                        // Only ActivityNotFoundException is caught below, for when no app can
                        // handle the URI.
                        val uri = Uri.parse(formattedString)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Fetches the profile for userId, then drives every visible field and both tile strips from
     * the single response.
     */
    private fun fetchUserProfile(userId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        val api = ApiClient().createService(UserApi::class.java)
        api.viewUserProfile(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer ${preferences.getString("AUTHORIZATION", "")!!}", userId,
                language).enqueue(object : Callback<UserResponse> {
            // On failure the screen keeps its inflated layout with no data filled in.
            override fun onFailure(call: Call<UserResponse?>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<UserResponse?>, response: Response<UserResponse?>) {
                dismissProgressDialog()

                if (response.isSuccessful) {
                    // Same X-Authenticated check as the like calls: a literal "false" logs out
                    // before any UI is touched.
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(activity!!)
                        return
                    }
                    if (response.body()?.responseCode == 200) {
                        try {
                            // A 200 code with null responseData throws here, and the catch below
                            // leaves the screen unfilled.
                            profile = response.body()!!.responseData!!
                            // The leading tab indents the value after its label; the website text
                            // gets the same tab.
                            requireView().findViewById<TextView>(ViewIds.textEmail).text = "\t" + profile.vEmailId
                            if (profile.vWebSite.isNullOrEmpty()) {
                                requireView().findViewById<LinearLayout>(ViewIds.llWebsite).visibility = View.GONE

                            } else {
                                requireView().findViewById<LinearLayout>(ViewIds.llWebsite).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(ViewIds.textWebsite).text = "\t" + profile.vWebSite

                            }
                            // About text is hidden when empty. Otherwise it is shown, unescaped,
                            // with clickable links.
                            if (profile.txAbout.isNullOrEmpty()) {
                                requireView().findViewById<TextView>(ViewIds.textAbout).visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(ViewIds.textAbout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(ViewIds.textAbout).movementMethod = LinkMovementMethod()
                                // unescapeJava turns escape sequences in the stored text, such as
                                // a backslash followed by n, into the real characters before
                                // display.
                                requireView().findViewById<TextView>(ViewIds.textAbout).text = StringEscapeUtils.unescapeJava(profile.txAbout)

                            }
                            if (profile.vehicleType.isNullOrEmpty()) {
                                requireView().findViewById<TextView>(ViewIds.textCurrentStatus).visibility = View.GONE

                            } else {
                                requireView().findViewById<TextView>(ViewIds.textCurrentStatus).visibility = View.VISIBLE
                                // Shows the localized label, then a space, then the vehicleType
                                // value as sent.
                                requireView().findViewById<TextView>(ViewIds.textCurrentStatus).text = getString(R.string.lbl_current_status) + " " + profile.vehicleType

                            }

                            // Either way the photo count label stays visible and llImages stays
                            // hidden; only the label text changes.
                            if (profile?.arrImages.isNullOrEmpty()) {
                                requireView().findViewById<TextView>(ViewIds.textCountPhotos).visibility = View.VISIBLE

                                requireView().findViewById<LinearLayout>(ViewIds.llImages).visibility = View.GONE

                                requireView().findViewById<TextView>(ViewIds.textCountPhotos).text = getString(R.string.lbl_user_photo_gallery_empty)
                            } else {
                                requireView().findViewById<TextView>(ViewIds.textCountPhotos).visibility = View.VISIBLE

                                requireView().findViewById<LinearLayout>(ViewIds.llImages).visibility = View.GONE

                                // Three images produce the photos label followed by ": 3/10".
                                requireView().findViewById<TextView>(ViewIds.textCountPhotos).text = getString(R.string.lbl_photos) + ": " + (profile?.arrImages!!.size.toString() + "/10")
                            }

                            // The image strip is shown and filled only when there are images.
                            // inflateImageViews needs llAboutImages to exist in the view.
                            if (!profile?.arrImages.isNullOrEmpty()) {
                                requireView().findViewById<HorizontalScrollView>(ViewIds.horizontalScrollView).visibility = View.VISIBLE

                                requireView().findViewById<LinearLayout>(ViewIds.llAboutImages).visibility = View.VISIBLE
                                inflateImageViews(profile?.arrImages!!)
                            } else {
                                requireView().findViewById<HorizontalScrollView>(ViewIds.horizontalScrollView).visibility = View.GONE

                                requireView().findViewById<LinearLayout>(ViewIds.llAboutImages).visibility = View.GONE
                            }
                            // With no videos, both the video strip and its container are hidden,
                            // and the count label shows the empty-gallery text.
                            if (profile?.arrVideos.isNullOrEmpty()) {
                                requireView().findViewById<HorizontalScrollView>(ViewIds.horizontalScrollViewVideo).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(ViewIds.llAboutVideo).visibility = View.GONE
                                requireView().findViewById<TextView>(ViewIds.textCountVideos).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(ViewIds.textCountVideos).text = getString(R.string.lbl_user_video_gallery_empty)
                            } else {
                                requireView().findViewById<HorizontalScrollView>(ViewIds.horizontalScrollViewVideo).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(ViewIds.llAboutVideo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(ViewIds.textCountVideos).visibility = View.VISIBLE
                                // Two videos give the videos label followed by ": 2/10".
                                requireView().findViewById<TextView>(ViewIds.textCountVideos).text = getString(R.string.lbl_videos) + ": " + (profile?.arrVideos!!.size.toString() + "/10")
                                // Called after the container is made visible, so its tiles appear
                                // as they are added.
                                inflateVideoViews(profile?.arrVideos!!)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }


    /**
     * Returns 0 until setupWebsiteLink has read the argument, or when the argument was absent.
     */
    fun getProfileUserId(): Long {
        return profileUserId
    }
}
