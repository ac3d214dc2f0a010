/*
 * Shows the user images passed in the launching intent as swipeable pages in a title-less window
 * sized to its content. It starts at the page index also passed in the intent. The "userprofile"
 * image list feeds the pager adapter and also sets the page indicator's count. The close image
 * finishes the activity.
 */
package com.jallavia.home

import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.viewpager.widget.ViewPager
import app.ids.adapter.ImagePagerAdapter2
import com.jallavia.R
import com.jallavia.ads.AdsImagePagerAdapter
import com.jallavia.base.BaseActivity
import com.network.model.UserImagesFields
import kotlinx.android.synthetic.main.activity_multiple_image_dialog.*

class MultipleImageDialog : BaseActivity(), AdsImagePagerAdapter.ImageListener, ViewPager.OnPageChangeListener {

    private var initialPosition = 0


    override fun onPageScrollStateChanged(p0: Int) {
    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
    }

    override fun onPageSelected(position: Int) {
        viewpagerMultipleImage.currentItem = position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multiple_image_dialog)
        this.window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val userImageList = this.intent.getParcelableArrayListExtra<UserImagesFields>("userprofile")
        // If this extra is absent it defaults to 0, so the pager opens on the first image.
        initialPosition = this.intent.getIntExtra("list_item_position",0)
        viewpagerMultipleImage.adapter = ImagePagerAdapter2(this, userImageList)
        viewpagerMultipleImage.currentItem = initialPosition
        indicator.count = userImageList.size
        imgCloseDialog.setOnClickListener {
            try
            {
                finish()
            }
            catch (th: Throwable)
            {
                th.printStackTrace()
            }
        }
    }

}
