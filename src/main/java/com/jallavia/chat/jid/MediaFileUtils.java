/*
 * Helpers for chat media files: mapping reaction ids to drawables, copying files into a media
 * folder, picking storage folders and writing video thumbnails. copyToMediaDir resolves a .media
 * folder under getBaseDir and hands off to copyMediaFile, which uses copyFile. getBaseDir gives a
 * chatdemo folder on external storage when it is mounted, otherwise the cache directory.
 * getExternalDir and createVideoThumbnail use the app-specific CARCO external files folder
 * instead, reached through the application instance. Most methods catch exceptions and return a
 * default instead of throwing.
 */
package com.jallavia.chat.jid;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jallavia.R;
import com.jallavia.base.MyBaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class MediaFileUtils {
    public static int getReactionDrawable(int reactionId) {
        // Ids 1 to 6 map to drawables; any other id returns 0, which is not a valid resource id.
        switch (reactionId) {
            case 1:
                return R.drawable.ic_smile;
            case 2:
                return R.drawable.ic_angryface;
            case 3:
                return R.drawable.ic_like;
            case 4:
                return R.drawable.ic_coffee;
            case 5:
                return R.drawable.ic_diamond;
            case 6:
                return R.drawable.ic_microphone_outline;
        }

        return 0;

    }

    public static String copyToMediaDir(Context context, String mediaFilePath, boolean rename) {
        return copyMediaFile(context, getMediaDir(context), mediaFilePath, rename);
    }

    public static String copyMediaFile(Context context,
                                       File destDir,
                                       String mediaFilePath, boolean rename) {
        // The input path is the default result, so a failed copy returns the source path.
        String copiedFilePath = mediaFilePath;

        try {
            File mediaFile = new File(mediaFilePath);
            String fileName = mediaFile.getName();

            // Renaming keeps only the lowercased extension: photo.JPG becomes
            // image_meal_<millis>.jpg.
            if (rename) {
                String fileExtension = getFileExtension(fileName);
                if (!TextUtils.isEmpty(fileExtension))
                    fileName = "image_meal_" + getTimestampString() + "." + fileExtension;
            }

            File destFile = new File(destDir, fileName);
            // Only a copy that completes, streams closed included, replaces the returned path.
            boolean copied = copyFile(mediaFile, destFile);
            if (copied) {
                copiedFilePath = destFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copiedFilePath;
    }

    /**
     * Writes src into dst, overwriting it, and reports success as a boolean instead of throwing.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // A failure while closing either stream returns false even after a full copy.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return result;
    }

    public static String getExternalDir() {
        // getExternalFilesDir gives a CARCO folder in app-specific external storage; downloaded
        // videos and thumbnails both go there.
        return MyBaseApp.Companion.getInstance().getApplicationContext().getExternalFilesDir("CARCO").getAbsolutePath();
    }

    public static String getFileExtension(String filename) {
        String fileExtension = "";
        try {
            // The last dot-separated part, lowercased, is the extension: clip.Final.MP4 gives mp4,
            // and an empty name gives an empty string.
            String[] parts = filename.split("\\.");

            if (parts.length > 0) {
                fileExtension = parts[parts.length - 1].toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileExtension;
    }

    /**
     * The mkdirs result is not checked, so the File is returned even if creation failed; null
     * comes only from an exception.
     */
    protected static File getOrCreateDir(Context context, String name) {
        File destDir = null;

        try {
            File baseDir = getBaseDir(context);
            destDir = new File(baseDir, name);

            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return destDir;
    }


    public static File getMediaDir(Context context) {
        return getOrCreateDir(context, ".media");
    }


    public static File getBaseDir(Context context) {
        File result = null;

        try {
            if (isExternalStorageMounted()) {
                result = new File(Environment.getExternalStorageDirectory(), "chatdemo");
            } else {
                // When external storage is not mounted, the app's cache directory is used instead.
                result = context.getCacheDir();
            }

            // check if exists
            if (!result.exists()) {
                result.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getTimestampString() {
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        return String.valueOf(timeInMillis);
    }

    public static File createVideoThumbnail(File videoFile) {
        // The image File is built before writing, so it is returned even when no thumbnail was
        // written.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        File imageFile = new File(getExternalDir(), System.currentTimeMillis() + "_thumb.png");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            byte[] bitmapdata = bytes.toByteArray();
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    public static boolean isExternalStorageMounted() {
        boolean result = false;

        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        }

        return result;
    }
}
