// Replacement for MediaPicker's ImagePicker (net.alhazmy13.MediaPicker, the fork the app was built with),
// which no registry here serves.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

import net.alhazmy13.mediapicker.MediaPickerActivity;

/**
 * Opens the picker for request {@link #IMAGE_PICKER_REQUEST_CODE}. RESULT_OK carries the picked images,
 * written in the chosen format under the app's files, as {@link #EXTRA_IMAGE_PATH} (ArrayList of paths)
 * and the first one as {@link #EXTRA_IMAGE_FILE} (File). In {@link Mode#CAMERA_AND_GALLERY_WITH_BOTH}
 * the user may ask for a video instead: result {@link #RESULT_VIDEO_CAMERA} or {@link #RESULT_VIDEO_GALLERY}.
 */
public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_IMAGE_FILE = "EXTRA_IMAGE_FILE";
    public static final int RESULT_VIDEO_CAMERA = 201;
    public static final int RESULT_VIDEO_GALLERY = 202;

    public enum Mode { CAMERA, CAMERA_AND_GALLERY, CAMERA_AND_GALLERY_WITH_BOTH }

    public enum Directory { DEFAULT }

    public enum Extension { PNG, JPG }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.CAMERA;
        private Extension extension = Extension.PNG;
        private boolean multiple;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /** DEFAULT: the app's own pictures folder. */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder allowMultipleImages(boolean allow) {
            this.multiple = allow;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, MediaPickerActivity.class)
                    .putExtra(MediaPickerActivity.EXTRA_MODE, mode.name())
                    .putExtra(MediaPickerActivity.EXTRA_EXTENSION, "." + extension.name().toLowerCase())
                    .putExtra(MediaPickerActivity.EXTRA_MULTIPLE, multiple)
                    .putExtra(MediaPickerActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
