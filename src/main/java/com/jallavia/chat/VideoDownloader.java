/*
 * Downloads a chat message's remote video into the app's external files folder once the
 * runtime-permission callback reports a grant, and drives the message's view holder through the
 * download. onPermissionGranted starts an AsyncTask. onPreExecute swaps the download button for an
 * indeterminate bar. doInBackground streams the HTTP body to a timestamped .mp4 and passes
 * percentages to a long overload of publishProgress, which posts view updates to the UI thread.
 * onPostExecute either records and persists the local path or restores the download button and
 * deletes the file. The message and holder captured at construction are the state every stage
 * reads and changes.
 */
package com.jallavia.chat;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.jallavia.chat.dbutils.AppDatabase;
import com.jallavia.chat.jid.MediaFileUtils;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.utils.RunTimePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class VideoDownloader implements RunTimePermission.PermissionCallback {
    final ChatMessageAdapter.VideoMessageHolder holder;
    final View itemView;
    final ChatMessage message;

    VideoDownloader(ChatMessageAdapter adapter, ChatMessageAdapter.VideoMessageHolder videoMessageHolder, View view, ChatMessage chatMessage) {
        this.holder = videoMessageHolder;
        this.itemView = view;
        this.message = chatMessage;
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionGranted() {
        new AsyncTask<Void, Void, String>() {
            // Held as a field so onPostExecute can delete the file on failure; it stays null when
            // the task fails before the file is created, such as on a non-200 response.
            private File outputFile;

            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(VideoDownloader.this.message.getRemotePath()).openConnection();
                    httpURLConnection.connect();
                    // Any status other than 200 returns null, which onPostExecute treats as
                    // failure, before any file exists.
                    if (httpURLConnection.getResponseCode() != 200) {
                        return null;
                    }
                    // getContentLength reports -1 when the length is unknown, so the check below
                    // skips percentages for such responses.
                    long contentLength = (long) httpURLConnection.getContentLength();
                    long currentTimeMillis = System.currentTimeMillis();
                    String externalDir = MediaFileUtils.getExternalDir();
                    // The name comes from the current millis, as android_<millis>.mp4, so repeated
                    // downloads of one message give separate files.
                    outputFile = new File(externalDir, "android_" + currentTimeMillis + ".mp4");
                    inputStream = httpURLConnection.getInputStream();
                    outputStream = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        } else if (isCancelled()) {
                            inputStream.close();
                            return null;
                        } else {
                            total += (long) read;
                            if (contentLength > 0) {
                                // Multiplying before dividing keeps integer precision: 2048 of
                                // 8192 bytes gives 204800 / 8192 = 25.
                                publishProgress((100 * total) / contentLength);
                            }
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    return outputFile.getAbsolutePath();
                } catch (Exception e) {
                    return null;
                } finally {
                    // Both streams are closed before disconnecting, and close errors are ignored.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                try {
                    // Progress is reset on both outcomes.
                    message.setProgress(0);
                    holder.progressDonut.setVisibility(View.INVISIBLE);
                    holder.progressText.setVisibility(View.INVISIBLE);
                    if (str != null) {
                        VideoDownloader.this.message.setLocalPath(str);
                        VideoDownloader.this.holder.playButton.setVisibility(View.VISIBLE);
                        VideoDownloader.this.holder.downloadButton.setVisibility(View.GONE);
                        // Persisting the message stores the new local path.
                        AppDatabase.getInstance().chatDao().updateMessage(VideoDownloader.this.message);
                    } else {
                        VideoDownloader.this.holder.playButton.setVisibility(View.GONE);
                        VideoDownloader.this.holder.downloadButton.setVisibility(View.VISIBLE);
                        File file = outputFile;
                        if (file != null) {
                            file.delete();
                        }
                    }
                    VideoDownloader.this.holder.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

    // Overload taking a long, called on the worker thread; it casts the item view's context to
    // Activity so it can post to the UI thread.
    protected void publishProgress(final long progress) {
                Activity activity = (Activity) VideoDownloader.this.itemView.getContext();
                VideoDownloader videoDownloader = VideoDownloader.this;
                final ChatMessage chatMessage = videoDownloader.message;
                final ChatMessageAdapter.VideoMessageHolder videoMessageHolder = videoDownloader.holder;
        activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatMessage.setProgress((int) progress);
                        videoMessageHolder.progressText.setText(chatMessage.getProgress() + "%");
                        videoMessageHolder.progressDonut.setProgress(chatMessage.getProgress());
                        // Reaching 100 marks the message uploaded and hides the donut; any lower
                        // value keeps it visible.
                        if (chatMessage.getProgress() == 100) {
                            chatMessage.setUploaded(true);
                            videoMessageHolder.progressDonut.setVisibility(View.INVISIBLE);
                            videoMessageHolder.progressText.setVisibility(View.INVISIBLE);
                        } else {
                            videoMessageHolder.progressDonut.setVisibility(View.VISIBLE);
                            videoMessageHolder.progressText.setVisibility(View.VISIBLE);
                        }
                        // The indeterminate bar is hidden once the first percentage arrives.
                        videoMessageHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground starts.
                VideoDownloader.this.holder.downloadButton.setVisibility(View.GONE);
                VideoDownloader.this.holder.progressBar.setVisibility(View.VISIBLE);
            }
        }.execute(new Void[0]);
    }
}
