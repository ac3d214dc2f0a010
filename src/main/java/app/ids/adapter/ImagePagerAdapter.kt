/*
 * Shows a swipeable page for each entry of images. Each page is inflated from layout_slidingimage,
 * and its ImageView is loaded through ImageLoader from that entry's vImage, with the placeholder
 * drawable both while loading and on error. The pager asks for pages by position and hands the
 * same page back to destroyItem, so the inflated view itself is the page's key.
 */
package app.ids.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.ads.AdsImagePagerAdapter
import com.jallavia.utils.ImageLoader
import com.network.model.UserImagesFields

/**
 * One page per user image, each showing the image's vImage.
 */
class ImagePagerAdapter(
    context: Context,
    private val images: ArrayList<UserImagesFields>,
    @Suppress("UNUSED_PARAMETER") listener: AdsImagePagerAdapter.ImageListener
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = images.size

    /**
     * instantiateItem returns the page view as the key object, so matching is a plain identity
     * check.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false here, so the page is only attached by the addView call below;
        // without that call the page would never appear.
        val page = inflater.inflate(R.layout.layout_slidingimage, container, false)
        val imageView = page.findViewById<ImageView>(R.id.image)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        ImageLoader.with(imageView.context)
            .load(images[position].vImage)
            .apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
            .into(imageView)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast holds because every key this adapter returns from instantiateItem is the page
        // View.
        container.removeView(obj as View)
    }
}
