package com.jallavia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Where uploads go in the app's S3 bucket ("bucket/folder", as TransferUtility takes it), and the
 * preparation of a picture before it is uploaded.
 */
class S3PathBuilder {

    fun getChatsPath(userId: Long) = "$BUCKET/chats/$userId"

    fun getGroupsPath(groupId: Long) = "$BUCKET/groups/$groupId"

    fun getFeedsPath(userId: Long) = "$BUCKET/feeds/$userId"

    fun getAdsPath(userId: Long) = "$BUCKET/ads/$userId"

    fun getOfferPath(userId: Long) = "$BUCKET/offers/$userId"

    fun getUserPath(userId: Long) = "$BUCKET/users/$userId"

    /** The picture's [width, height] in pixels; an entry is null when the file is no picture. */
    fun getImageSize(file: File): Array<Int?> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        return arrayOf(options.outWidth.takeIf { it > 0 }, options.outHeight.takeIf { it > 0 })
    }

    /** Turns a camera picture upright in place, as its EXIF orientation says; other files stay. */
    fun resolveFile(file: File) {
        val angle = try {
            when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> return
            }
        } catch (e: Exception) {
            return
        }
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
        file.outputStream().use { AppUtils.rotateBitmap(bitmap, angle).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    companion object {
        const val BUCKET = "example-bucket"
    }
}
