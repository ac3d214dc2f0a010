/*
 * Full-screen dialog that previews one image file, takes a caption and hands an image ChatMessage
 * to the host activity. newInstance stores the file path and recipient as arguments, and
 * onCreateDialog reads them back into fields. It then loads the preview and shows the send button
 * only once the preview is ready. Pressing send starts ImageCopyTask, which copies the files into
 * the media directory on a worker thread and replaces localPath and thumbPath with the results.
 * sendMessage then builds the message and closes the dialog.
 */
package com.jallavia.chat.sendimage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallavia.R;
import com.jallavia.chat.jid.DateUtils;
import com.jallavia.chat.jid.MediaFileUtils;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.utils.ImageLoader;

import java.io.File;

public class SendImageDialog extends DialogFragment {

    private static String ORIGINAL_PATH_KEY = "originalpath";
    private static String THUMB_PATH_KEY = "thumbpath";
    private static String USERNAME_KEY = "username";
    private static String DISPLAY_NAME_KEY = "displayname";
    private static String PHONE_NUMBER_KEY="phone_number";

    /**
     * Recipient, read from the PHONE_NUMBER_KEY argument in onCreateDialog.
     */
    private String jid;

    private ImageView sendButton;
    private EditText messageInput;

    /**
     * Starts as the picked file's path and is replaced by the copy's path in ImageCopyTask before
     * sendMessage reads it.
     */
    private String localPath;
    /**
     * Starts equal to localPath, because newInstance stores the same path under both keys;
     * ImageCopyTask copies it separately.
     */
    private String thumbPath;
    private ProgressBar progressBar;

    /**
     * Runs on the main thread from onPostExecute. If the host activity does not implement
     * MessageSendListener, no message is built, but the dialog still closes.
     */
    private void sendMessage() {
        try {
            FragmentActivity activity = getActivity();
            if (activity instanceof MessageSendListener) {
                // The caption is trimmed, so a blank caption gives an empty message text rather
                // than null.
                String messageText = messageInput.getText().toString().trim();
                ChatMessage message = new ChatMessage();
                message.setJid(jid);
                message.setMessageText(messageText);
                message.setMessageDate(DateUtils.currentTimeMillis());
                message.setType(ChatMessage.IMAGE);
                message.setLocalPath(localPath);
                message.setThumbnail(thumbPath);
                ((MessageSendListener) activity).onMessageReady(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the dialog closes even when building or delivering the message
        // throws.
        closeDialog();
    }

    /**
     * Both path keys get the same absolute path, and the username is stored twice; onCreateDialog
     * reads the copy under PHONE_NUMBER_KEY as the recipient.
     */
    public static SendImageDialog newInstance(File image, String username, String displayname) {

        SendImageDialog dialog = new SendImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ORIGINAL_PATH_KEY, image.getAbsolutePath());
        bundle.putString(THUMB_PATH_KEY, image.getAbsolutePath());
        bundle.putString(USERNAME_KEY, username);
        bundle.putString(DISPLAY_NAME_KEY, displayname);
        bundle.putString(PHONE_NUMBER_KEY, username);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments come from newInstance; without them getArguments() returns null and this line
        // throws.
        localPath = getArguments().getString(ORIGINAL_PATH_KEY);
        thumbPath = getArguments().getString(THUMB_PATH_KEY);
        jid = getArguments().getString(PHONE_NUMBER_KEY);

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_image);
        // Called after setContentView so the window is stretched to fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView previewImage = (ImageView) dialog.findViewById(R.id.img_preview);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pg_wheel);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.btn_send_image_back);
        sendButton = (ImageView) dialog.findViewById(R.id.btn_send_image_send);
        messageInput = (EditText) dialog.findViewById(R.id.edt_caption);

        closeButton.setOnClickListener(v -> {
            closeDialog();
        });

        // Hidden until the preview has loaded, so sending cannot start before the image is shown.
        sendButton.setVisibility(View.GONE);

        sendButton.setOnClickListener(v -> {
            // Disabled on the first tap so repeated taps cannot start a second copy task.
            sendButton.setEnabled(false);
            // The thread-pool executor runs the copy alongside other AsyncTasks instead of queuing
            // it behind them on the default serial executor.
            new ImageCopyTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        // Passing the fragment ties the Glide request to this dialog's lifecycle.
        ImageLoader.with(this)
                .loadFile(new File(localPath))
                .addListener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // Logs only: the progress bar stays up and the send button stays hidden,
                        // so a failed preview leaves no way to send.
                        LogUtils.logError("SendImageDialog", "onLoadFailed: " + localPath);

                        // false lets Glide carry on and notify the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        // false lets Glide still set the drawable into previewImage.
                        return false;
                    }

                })
                .into(previewImage);

        return dialog;
    }

    /**
     * Any exception from dismiss() is printed and swallowed, so closing never crashes.
     */
    public void closeDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads and overwrites the dialog's localPath and thumbPath directly;
     * onPreExecute and onPostExecute run on the main thread around doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {

        private final Context appContext;

        private ImageCopyTask(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each copy's returned path replaces the field, and sendMessage later reads the
            // replaced values.
            localPath = MediaFileUtils.copyToMediaDir(appContext, localPath, true);
            thumbPath = MediaFileUtils.copyToMediaDir(appContext, thumbPath, true);
            // onPostExecute ignores this result and always goes on to sendMessage.
            return false;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            sendMessage();
        }
    }
}
