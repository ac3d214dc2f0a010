/*
 * Builds one full-size image page per entry of images, in code rather than from a layout. Each
 * page is an AppCompatImageView that fills the pager and fits the picture inside it. ImageLoader
 * loads the entry's vImage into it, showing a spinning progress drawable while loading and the
 * placeholder drawable if loading fails. The ImageView is both the page added to the container and
 * the key object that destroyItem later removes.
 */
package app.ids.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.utils.ImageLoader
import com.network.model.UserImagesFields

/**
 * One page per user image: the image at vImage, fitted into the page, with a spinner while it loads.
 */
class ImagePagerAdapter2(
    private val context: Context,
    private val images: ArrayList<UserImagesFields>
) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Uses the adapter's own context, so each page lives only as long as that context.
        val imageView = AppCompatImageView(context)
        // MATCH_PARENT on both sides makes the image fill the page, and FIT_CENTER then scales the
        // picture to fit inside it.
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // A new drawable is made for each page, so each page has its own spinner.
        val progress = CircularProgressDrawable(context)
        progress.setStrokeWidth(5f)
        progress.setCenterRadius(30f)
        // The drawable does not animate until start() is called, so without this call the
        // placeholder would be a still ring.
        progress.start()
        ImageLoader.with(context)
            .load(images[position].vImage)
            .apply(RequestOptions().placeholder(progress).error(R.drawable.placeholder))
            .into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
