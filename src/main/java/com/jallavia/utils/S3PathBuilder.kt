package com.jallavia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.MimeTypeMap
import android.media.MediaMetadataRetriever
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

    /** Profile pictures, uploaded before the user has an id (sign-up) as well as after. */
    fun getUsersPath() = "$BUCKET/users"

    /** A user's pictures live in the users folder under their unique keys. */
    @Suppress("UNUSED_PARAMETER")
    fun getUserPath(userId: Any?) = getUsersPath()

    /** The professional licence pictures of one user. */
    fun getLicencePath(userId: Long) = "$BUCKET/licences/$userId"

    /** The key of an uploaded file within its folder: a public URL without its "…/bucket/folder/" prefix. */
    fun stripBucketPrefix(url: String) = url.substringAfterLast('/')

    /** The MIME type of a picture file, from its content or else from its extension. */
    fun getImageMimeType(path: String): String {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.outMimeType?.let { return it }
        val extension = path.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: if (extension == "jpg") "image/jpeg" else "image/${extension.ifEmpty { "jpeg" }}"
    }

    /** Where the still picture of a posted video goes, under the same name as the video. */
    fun getFeedThumbPath(userId: String) = "$BUCKET/feed-thumbs/$userId"

    /** Width and height of a picture or a video file; nulls when the file is neither. */
    fun getImageSize(file: File): List<Int?> {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth > 0 && bounds.outHeight > 0) return listOf(bounds.outWidth, bounds.outHeight)
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            listOf(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull(),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            )
        } catch (e: Exception) {
            listOf(null, null)
        } finally {
            retriever.release()
        }
    }

    fun getGaragePath(userId: Long) = "$BUCKET/garage/$userId"

    fun getAdsPath(userId: Long) = "$BUCKET/ads/$userId"

    fun getOfferPath(userId: Long) = "$BUCKET/offers/$userId"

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
