/*
 * Lets the user gather up to ten car photos before the sale info step. photoList is shared with
 * GalleryAdapter, and setupGallery puts the add-image placeholder at index 0, so photo counts are
 * offset by one. Tapping the add tile asks for camera and storage permissions through
 * RunTimePermission and then launches the image picker. The picked paths arrive in
 * onActivityResult and are appended with adapter notifications. Next strips the placeholder and
 * hands the remaining paths to the host activity, which must implement SaleInfoCallback.
 */
package com.jallavia.ads.sell

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.jallavia.R
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.SnackbarHelper
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import kotlinx.android.synthetic.main.fragment_gallery.*
import net.alhazmy13.mediapicker.Image.ImagePicker

class GalleryFragment : androidx.fragment.app.Fragment(), GalleryAdapter.GalleryListener {



    private lateinit var mRunTimePermission: RunTimePermission
    private val photoList = ArrayList<String>()


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so that RunTimePermission can call the granted or denied callback
        // passed in onAddClick.
        mRunTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnNext.setOnClickListener {
            // More than one entry means at least one real photo besides the placeholder. The
            // placeholder is removed before the paths are copied into the host's model.
            if (photoList.size >1) {
                photoList.removeAt(0)
                (activity as SaleInfoCallback).sellCarDetails.carImages = photoList.toTypedArray()
                (activity as SaleInfoCallback).openFragment("sale_info")
            } else
                SnackbarHelper.showErrorSnackbar(mainView, getString(R.string.alert_gallery_image), 2000)

        }
        // initOptions must run first because it creates mRunTimePermission, which onAddClick and
        // onRequestPermissionsResult use.
        initOptions()
        setupGallery()
    }





    override fun onDestroyView() {
        super.onDestroyView()
    }


    private lateinit var options: Options



    private fun setupGallery() {
        // photoList is a field, so it outlives the view. Removing the old placeholder before
        // inserting at 0 avoids a second placeholder when the view is rebuilt.
        if (photoList.size > 0) {
            photoList.remove(getString(R.string.add_image))
        }
        photoList.add(0, getString(R.string.add_image))


        val galleryAdapter = GalleryAdapter(photoList,this)
        rvGallery.layoutManager = GridLayoutManager(context!!, 3)
        rvGallery.adapter = galleryAdapter
    }



    fun initOptions() {
        mRunTimePermission = RunTimePermission(context!!)
        options = Options()
        options.setToolbarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
        options.setStatusBarColor(ContextCompat.getColor(context!!, R.color.colorPrimaryDark))
        options.setActiveWidgetColor(ContextCompat.getColor(context!!, R.color.colorPrimaryDark))
        options.setAspectRatio(16F, 9F)
    }

    override fun onAddClick() {
        mRunTimePermission.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object: RunTimePermission.PermissionCallback {
                    override fun onPermissionGranted() {
                        // 11 entries means the placeholder plus 10 photos, so once the list holds
                        // 11 entries the error snackbar shows instead of the picker.
                        if (photoList.size >= 11) {
                            SnackbarHelper.showErrorSnackbar(mainView, getString(R.string.alert_max_image), 2000)
                        } else {
                            launchImagePicker()
                        }
                    }

                    override fun onPermissionDenied() {

                    }

                }
        )
    }

    /**
     * onActivityResult accepts only results with ImagePicker.IMAGE_PICKER_REQUEST_CODE and
     * RESULT_OK, and it reads the chosen paths from the EXTRA_IMAGE_PATH extra.
     */
    fun launchImagePicker() {
        val builder = ImagePicker.Builder(activity!!)
        builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(ImagePicker.Directory.DEFAULT)
        builder.extension(ImagePicker.Extension.JPG)
        builder.extension(ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.allowMultipleImages(true)
        builder.build()
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imageList = data!!.extras!!["EXTRA_IMAGE_PATH"] as List<String>
            // With 4 entries (placeholder plus 3 photos), 0..10-4 takes 7 picked images, so the
            // list reaches 11. Picked images that fit within that limit are all appended.
            if (imageList.size > 11 - photoList.size) {
                // The range bound is computed once before the loop starts, so the additions inside
                // it do not shorten the range.
                for (i in 0..10 - photoList.size) {
                    photoList.add(imageList[i])
                    // Each insert is announced at the new last index, so the grid adds the tile
                    // without rebinding the others.
                    rvGallery.adapter!!.notifyItemInserted(photoList.size - 1)
                }
            } else {
                for (image in imageList) {
                    photoList.add(image)
                    rvGallery.adapter!!.notifyItemInserted(photoList.size - 1)
                }
            }

        }
    }

}
