// Replacement for MediaPicker's VideoPicker (net.alhazmy13.MediaPicker, the fork the app was built with),
// which no registry here serves.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

import net.alhazmy13.mediapicker.MediaPickerActivity;

/**
 * Opens the picker for request {@link #VIDEO_PICKER_REQUEST_CODE}. RESULT_OK carries the recorded or
 * chosen video as {@link #EXTRA_VIDEO_PATH} (ArrayList of paths) and {@link #EXTRA_VIDEO_FILE} (File).
 */
public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String EXTRA_VIDEO_FILE = "EXTRA_VIDEO_FILE";

    public enum Mode { CAMERA, GALLERY, CAMERA_AND_GALLERY }

    public enum Directory { DEFAULT }

    public enum Extension { MP4 }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.CAMERA;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /** DEFAULT: the app's own videos folder. */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, MediaPickerActivity.class)
                    .putExtra(MediaPickerActivity.EXTRA_VIDEO, true)
                    .putExtra(MediaPickerActivity.EXTRA_MODE, mode.name())
                    .putExtra(MediaPickerActivity.EXTRA_EXTENSION, "." + extension.name().toLowerCase())
                    .putExtra(MediaPickerActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
