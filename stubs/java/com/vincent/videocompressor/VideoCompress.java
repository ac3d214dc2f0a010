// Replacement for VideoCompressor (com.vincent.videocompressor), which no registry here serves.
package com.vincent.videocompressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a smaller copy of a video: the video track is encoded again as H.264 at a bitrate of
 * width x height x 2 bits per second, the audio track is copied. A source
 * already at or below that bitrate is copied as it is. The listener hears start, progress (0-100),
 * then success or failure, on the main thread.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static VideoCompressTask compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        return start(srcPath, destPath, listener, 2);
    }

    private static VideoCompressTask start(String srcPath, String destPath, CompressListener listener, int bitsPerPixel) {
        VideoCompressTask task = new VideoCompressTask(listener, bitsPerPixel);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
        return task;
    }

    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
        private static final long TIMEOUT_US = 10_000;
        private final CompressListener listener;
        private final int bitsPerPixel;

        VideoCompressTask(CompressListener listener, int bitsPerPixel) {
            this.listener = listener;
            this.bitsPerPixel = bitsPerPixel;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            try {
                compress(paths[0], paths[1]);
                return true;
            } catch (Exception e) {
                new File(paths[1]).delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (listener != null) listener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (listener == null) return;
            if (success) listener.onSuccess(); else listener.onFail();
        }

        private void compress(String src, String dest) throws IOException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int bitrate, rotation, pixels;
            try {
                retriever.setDataSource(src);
                bitrate = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                rotation = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                pixels = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                        * number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } finally {
                retriever.release();
            }
            if (bitrate > 0 && bitrate <= pixels * bitsPerPixel) {
                copy(src, dest);
                publishProgress(100f);
                return;
            }
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(src);
            int videoTrack = -1, audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (mime.startsWith("video/") && videoTrack < 0) videoTrack = i;
                if (mime.startsWith("audio/") && audioTrack < 0) audioTrack = i;
            }
            if (videoTrack < 0) {
                extractor.release();
                throw new IOException("No video track in " + src);
            }
            MediaFormat input = extractor.getTrackFormat(videoTrack);
            int width = input.getInteger(MediaFormat.KEY_WIDTH), height = input.getInteger(MediaFormat.KEY_HEIGHT);
            int target = width * height * bitsPerPixel;
            long duration = input.containsKey(MediaFormat.KEY_DURATION) ? input.getLong(MediaFormat.KEY_DURATION) : 0;
            MediaFormat audio = audioTrack >= 0 ? extractor.getTrackFormat(audioTrack) : null;

            MediaFormat output = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            output.setInteger(MediaFormat.KEY_BIT_RATE, target);
            output.setInteger(MediaFormat.KEY_FRAME_RATE,
                    input.containsKey(MediaFormat.KEY_FRAME_RATE) ? input.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            MediaCodec encoder = null, decoder = null;
            MediaMuxer muxer = null;
            Surface surface = null;
            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                surface = encoder.createInputSurface();
                encoder.start();
                decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
                decoder.configure(input, surface, null, 0);
                decoder.start();
                muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(rotation);
                extractor.selectTrack(videoTrack);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false, decoderDone = false, encoderDone = false;
                int muxVideo = -1, muxAudio = -1;
                while (!encoderDone) {
                    if (!inputDone) {
                        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                        if (index >= 0) {
                            int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                            if (size < 0) {
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    if (!decoderDone) {
                        int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                        if (index >= 0) {
                            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            decoder.releaseOutputBuffer(index, info.size > 0); // renders into the encoder
                            if (end) {
                                encoder.signalEndOfInputStream();
                                decoderDone = true;
                            }
                        }
                    }
                    int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        muxVideo = muxer.addTrack(encoder.getOutputFormat());
                        if (audio != null) muxAudio = muxer.addTrack(audio);
                        muxer.start();
                    } else if (index >= 0) {
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                        if (info.size > 0 && muxVideo >= 0) {
                            muxer.writeSampleData(muxVideo, encoder.getOutputBuffer(index), info);
                            if (duration > 0) publishProgress(Math.min(99f, 100f * info.presentationTimeUs / duration));
                        }
                        encoder.releaseOutputBuffer(index, false);
                        encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
                if (muxAudio >= 0) copyTrack(src, audioTrack, audio, muxer, muxAudio);
                muxer.stop();
                publishProgress(100f);
            } finally {
                extractor.release();
                if (decoder != null) decoder.release();
                if (encoder != null) encoder.release();
                if (surface != null) surface.release();
                if (muxer != null) muxer.release();
            }
        }

        private static void copyTrack(String src, int track, MediaFormat format, MediaMuxer muxer, int muxTrack) throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(src);
                extractor.selectTrack(track);
                int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
                ByteBuffer buffer = ByteBuffer.allocate(capacity);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                for (int size; (size = extractor.readSampleData(buffer, 0)) >= 0; extractor.advance()) {
                    boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    info.set(0, size, extractor.getSampleTime(), sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(muxTrack, buffer, info);
                }
            } finally {
                extractor.release();
            }
        }

        private static void copy(String src, String dest) throws IOException {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }

        private static int number(String value) {
            try {
                return value == null ? 0 : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
