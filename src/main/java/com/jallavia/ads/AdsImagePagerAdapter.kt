/*
 * Supplies a ViewPager with one page per entry in the ad's media list, each page showing that
 * entry's vMediaFile image. The inflated layout is also the page key: instantiateItem adds and
 * returns it, isViewFromObject matches it against the pager's view, and destroyItem removes it.
 */
package com.jallavia.ads

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.utils.ImageLoader
import com.network.model.AdsDetailResponseData

class AdsImagePagerAdapter(context: Context, listener: ImageListener, private val adsDetail: AdsDetailResponseData): androidx.viewpager.widget.PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val noOpClickListener = View.OnClickListener { /* no-op */ }

    interface ImageListener

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // Throws if media is null; three media entries give three pages.
        return adsDetail.media!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.layout_slidingimage, container, false)
        val imageView = imageLayout.findViewById<View>(R.id.image) as ImageView
        // Spinner shown while the image is loading
        val progress = CircularProgressDrawable(imageView.context)
        // The spinner stays as the placeholder until the image loads, or until the load fails and
        // R.drawable.placeholder replaces it.
        progress.strokeWidth = 5f
        progress.centerRadius = 30f
        progress.start()
        ImageLoader.with(imageView.context)
            .load(adsDetail.media!![position].vMediaFile)
            .apply(RequestOptions().placeholder(progress).error(R.drawable.placeholder))
            .into(imageView)

        // Taps on the image do nothing.
        imageView.setOnClickListener(noOpClickListener)
        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    /**
     * Returning null means the pager keeps no adapter state across save and restore.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
