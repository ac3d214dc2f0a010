/*
 * Full-screen pager over a list of user images passed in the intent, with a like button and like
 * count for the image on screen. onCreate reads the list, start index and ownership flag, binds
 * the pager and indicator, and registers this activity as the page listener. onPageSelected then
 * keeps currentPosition, the count and the heart icon in step with the visible page. A tap on the
 * heart calls likeImage for currentPosition, which on server success updates the arrImages entry
 * and redraws the pager. isMyProfile hides the like bar and decides where back navigation leads.
 */
package com.jallavia.business

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.jallavia.R
import com.jallavia.ads.AdsImagePagerAdapter
import com.jallavia.base.BaseActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserImagesFields
import com.rd.PageIndicatorView
import app.ids.ViewIds
import app.ids.adapter.ImagePagerAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MultipleImageActivity : BaseActivity(),AdsImagePagerAdapter.ImageListener, ViewPager.OnPageChangeListener {

    /**
     * Filled once in onCreate from the "userprofile" extra; likeImage changes its entries in
     * place.
     */
    lateinit var arrImages: ArrayList<UserImagesFields>
    private var initialPosition=0
   /**
    * Index of the page on screen; the like button always acts on this index.
    */
   private var currentPosition=0
    private var isMyProfile = false


    /**
     * A like is sent only when the image is not already liked (likeDislike 1) and the device is
     * online, and the progress dialog is dismissed in both callbacks. An X-Authenticated header of
     * "false" logs the user out. Otherwise a responseCode of 200 bumps the local count, so 4
     * becomes 5, and marks the image liked without refetching. position is captured at call time,
     * so the entry updated is the one tapped even if the user swipes before the reply.
     */
    private fun likeImage(position:Int) {
        if (arrImages[position].likeDislike == 1L) return
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgressDialog(this)
        ApiClient()
            .createService(UserApi::class.java)
            .likeDislikePostOtherUserProfile(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""),
                1,
                arrImages[position].iUserImgId,
                lang = getLanguage()
            )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val authenticated = response.headers()["X-Authenticated"]
                        if (authenticated.equals("false")) {
                            AppUtils.logout(this@MultipleImageActivity)
                        } else {
                            val code = response.body()?.responseCode
                            if (code == 200) {
                                arrImages[position].likeCount = (arrImages[position].likeCount!!.toInt()+1).toLong()
                                findViewById<AppCompatTextView>(ViewIds.textLikeCount).text =
                                    arrImages[position].likeCount.toString()

                                arrImages[position].likeDislike = 1
                                when (arrImages[position].likeDislike!!) {
                                    1L -> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(
                                        R.drawable.ic_fill_favorite
                                    )
                                    else -> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(
                                        R.drawable.ic_outline_favorite
                                    )
                                }
                                // Redraws the pager pages so they reflect the changed list entry.
                                findViewById<ViewPager>(ViewIds.viewpagerMultipleImage).adapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }

    override fun onBackPressed() {
        // The default back handling runs first; for another user's images, the profile screen for
        // the incoming USER_ID (0 when absent) is then opened and this activity finished.
        super.onBackPressed()
        // Another user's images: go back to that user's profile
        if (!isMyProfile) {
            startActivity(Intent(this, UserProfileActivityNwq::class.java).putExtra("USER_ID", intent.getLongExtra("USER_ID", 0L)))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

       setContentView(R.layout.activity_multiple_image)
       // The list extra must be present and list_item_position must be a valid index into it,
       // since both are dereferenced below without checks.
       arrImages = intent.getParcelableArrayListExtra<UserImagesFields>("userprofile")!!
        val name = intent.getStringExtra("name")
        initialPosition =intent.getIntExtra("list_item_position",0)
        isMyProfile = intent.getBooleanExtra("is_my_profile",false)
        currentPosition = initialPosition
        setToolbarTitle(name ?: "", true, true)
        findViewById<AppCompatImageView>(ViewIds.imgBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        findViewById<AppCompatTextView>(ViewIds.tvRightNav).visibility = View.GONE
        if(isMyProfile) findViewById<LinearLayout>(ViewIds.llBottomImage).visibility = View.GONE else findViewById<LinearLayout>(ViewIds.llBottomImage).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener {
            onBackPressed()
        }


        findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setOnClickListener {
            // Only exceptions thrown while starting the request are printed here; code in the
            // later network callbacks runs outside this try.
            try {
                likeImage(currentPosition)
            }
            catch (t: Throwable){
                t.printStackTrace()
            }
        }
        // The page listener is added only after currentItem is set, so onPageSelected does not run
        // for the first page and its icon and count are set here by hand.
        when(arrImages[initialPosition].likeDislike!!){ 1L-> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(R.drawable.ic_fill_favorite)
            else-> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(R.drawable.ic_outline_favorite)
        }
        findViewById<AppCompatTextView>(ViewIds.textLikeCount).text = arrImages[initialPosition].likeCount.toString()
        findViewById<ViewPager>(ViewIds.viewpagerMultipleImage).adapter = ImagePagerAdapter(this,arrImages,this)
        findViewById<ViewPager>(ViewIds.viewpagerMultipleImage).currentItem = initialPosition
        findViewById<PageIndicatorView>(ViewIds.indicator).count =arrImages.size
        findViewById<ViewPager>(ViewIds.viewpagerMultipleImage).addOnPageChangeListener(this)
    }


    /**
     * Left empty; only page selection matters here.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps currentPosition in step with the visible page so a later tap likes that image, and
     * refreshes the count and the filled (liked) or outline heart from the list entry.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        findViewById<ViewPager>(ViewIds.viewpagerMultipleImage).setCurrentItem(position)
        findViewById<AppCompatTextView>(ViewIds.textLikeCount).text = arrImages[position].likeCount.toString()
        when(arrImages[position].likeDislike!!){ 1L-> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(R.drawable.ic_fill_favorite)
            else-> findViewById<AppCompatImageView>(ViewIds.imgLikeFav).setImageResource(R.drawable.ic_outline_favorite)
        }
    }
}
