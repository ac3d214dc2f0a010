// Replacement for MediaPicker's picker screens (net.alhazmy13.MediaPicker, the fork the app was built with),
// which no registry here serves.
package net.alhazmy13.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picker screen of {@link ImagePicker} and {@link VideoPicker}: a camera button (the device's camera
 * app writes into the app's files) and/or the list of images or videos found in the device's storage.
 * Images are written again in the requested format under the app's files; videos are returned where they are.
 */
public class MediaPickerActivity extends Activity {
    public static final String EXTRA_VIDEO = "net.alhazmy13.mediapicker.VIDEO";
    public static final String EXTRA_MODE = "net.alhazmy13.mediapicker.MODE";
    public static final String EXTRA_EXTENSION = "net.alhazmy13.mediapicker.EXTENSION";
    public static final String EXTRA_MULTIPLE = "net.alhazmy13.mediapicker.MULTIPLE";
    public static final String EXTRA_DEBUG = "net.alhazmy13.mediapicker.DEBUG";

    private static final String TAG = "MediaPicker";
    private static final int REQUEST_CAMERA = 1;
    private static final int MAX_SIZE = 2048;
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private boolean video, multiple, debug;
    private String mode, extension;
    private File cameraFile;
    private final List<File> found = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(64);
    private ListView list;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Intent intent = getIntent();
        video = intent.getBooleanExtra(EXTRA_VIDEO, false);
        mode = intent.getStringExtra(EXTRA_MODE);
        extension = intent.getStringExtra(EXTRA_EXTENSION);
        multiple = intent.getBooleanExtra(EXTRA_MULTIPLE, false);
        debug = intent.getBooleanExtra(EXTRA_DEBUG, false);
        if (state != null && state.getString("cameraFile") != null) cameraFile = new File(state.getString("cameraFile"));
        if ("CAMERA".equals(mode)) {
            if (state == null) openCamera();
            return;
        }
        setTitle(video ? "Choose a video" : "Choose an image");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mode.startsWith("CAMERA")) root.addView(button(video ? "Record video" : "Take photo", v -> openCamera()));
        if ("CAMERA_AND_GALLERY_WITH_BOTH".equals(mode)) {
            root.addView(button("Record video", v -> finishWith(ImagePicker.RESULT_VIDEO_CAMERA, new Intent())));
            root.addView(button("Choose video", v -> finishWith(ImagePicker.RESULT_VIDEO_GALLERY, new Intent())));
        }
        // The gallery list comes from walking the DCIM, Pictures or Movies, and Downloads folders
        // in shared storage, up to four nested folders below each. The library's gallery mode
        // instead hands the choice to the system's content picker. Here, files stored anywhere
        // else never appear in the list.
        scan();
        list = new ListView(this);
        list.setChoiceMode(multiple ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        BaseAdapter adapter = new FileAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (multiple) adapter.notifyDataSetChanged();
            else deliver(Collections.singletonList(found.get(position)), false);
        });
        TextView empty = new TextView(this);
        empty.setText(video ? "No videos in the device's storage" : "No images in the device's storage");
        root.addView(empty);
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (multiple) root.addView(button("Done", v -> deliverChecked()));
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (cameraFile != null) state.putString("cameraFile", cameraFile.getPath());
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private File outputDir() {
        File dir = new File(MediaPickerProvider.baseDir(this), video ? "videos" : "images");
        dir.mkdirs();
        return dir;
    }

    private void openCamera() {
        String name = (video ? "VID_" : "capture_") + System.currentTimeMillis() + (video ? extension : ".jpg");
        cameraFile = new File(outputDir(), name);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, MediaPickerProvider.uriFor(this, cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            fail(new IOException("No camera app on this device"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        if (resultCode != RESULT_OK) {
            if ("CAMERA".equals(mode)) finishWith(RESULT_CANCELED, null);
            return;
        }
        try {
            // some camera apps ignore EXTRA_OUTPUT: they return a content Uri, or (photos) a small bitmap
            if (cameraFile.length() == 0 && data != null && data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(cameraFile)) {
                    byte[] buffer = new byte[8192];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            } else if (cameraFile.length() == 0 && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(cameraFile)) {
                    ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
            if (cameraFile.length() == 0) throw new IOException("The camera returned nothing");
        } catch (IOException e) {
            fail(e);
            return;
        }
        deliver(Collections.singletonList(cameraFile), !video);
    }

    /** Images and videos found in the device's shared storage, newest first. */
    private void scan() {
        String[] dirs = video
                ? new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS}
                : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) collect(Environment.getExternalStoragePublicDirectory(dir), 4);
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                if (depth > 0) collect(file, depth - 1);
                continue;
            }
            for (String type : video ? VIDEO_TYPES : IMAGE_TYPES) {
                if (name.endsWith(type)) {
                    found.add(file);
                    break;
                }
            }
        }
    }

    private void deliverChecked() {
        List<File> picked = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) if (list.isItemChecked(i)) picked.add(found.get(i));
        if (picked.isEmpty()) Toast.makeText(this, "Nothing chosen", Toast.LENGTH_SHORT).show();
        else deliver(picked, false);
    }

    /** Returns the picked files; images are first written in the requested format under the app's files. */
    private void deliver(List<File> picked, boolean deleteSources) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (File file : picked) {
                File out = video ? file : saveImage(file, paths.size());
                if (deleteSources && !out.equals(file)) file.delete();
                paths.add(out.getPath());
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (debug) Log.d(TAG, "picked " + paths);
        Intent result = new Intent();
        if (video) {
            result.putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths);
            result.putExtra(VideoPicker.EXTRA_VIDEO_FILE, new File(paths.get(0)));
        } else {
            result.putStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
            result.putExtra(ImagePicker.EXTRA_IMAGE_FILE, new File(paths.get(0)));
        }
        finishWith(RESULT_OK, result);
    }

    private File saveImage(File source, int index) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("Not an image: " + source.getName());
        int rotation = rotation(source);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File out = new File(outputDir(), "IMG_" + System.currentTimeMillis() + "_" + index + extension);
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(".png".equals(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    private static int rotation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private void fail(Exception e) {
        if (debug) Log.e(TAG, "pick failed", e);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        if ("CAMERA".equals(mode)) finishWith(RESULT_CANCELED, null);
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    private Bitmap thumbnail(File file) {
        Bitmap bitmap = thumbnails.get(file.getPath());
        if (bitmap != null) return bitmap;
        if (video) {
            bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 128);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        if (bitmap != null) thumbnails.put(file.getPath(), bitmap);
        return bitmap;
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return found.size();
        }

        @Override
        public Object getItem(int position) {
            return found.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int size = (int) (64 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(MediaPickerActivity.this);
                row.setPadding(size / 8, size / 8, size / 8, size / 8);
                ImageView image = new ImageView(MediaPickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(MediaPickerActivity.this);
                name.setPadding(size / 4, 0, 0, 0);
                row.addView(name);
            }
            File file = found.get(position);
            ((ImageView) row.getChildAt(0)).setImageBitmap(thumbnail(file));
            ((TextView) row.getChildAt(1)).setText(file.getName());
            row.setBackgroundColor(list.isItemChecked(position) ? 0x5533B5E5 : Color.TRANSPARENT);
            return row;
        }
    }
}
