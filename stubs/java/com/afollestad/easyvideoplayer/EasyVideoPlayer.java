// Replacement for EasyVideoPlayer (com.afollestad:easyvideoplayer), which no registry here serves.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * A video player view: a {@link VideoView} (MediaPlayer underneath) with a play/pause button, a seek bar
 * and the position. Plays the source as soon as it is prepared unless auto-play is turned off; a tap on the
 * video shows or hides the controls.
 */
public class EasyVideoPlayer extends FrameLayout {
    private final VideoView video;
    private final LinearLayout controls;
    private final ImageButton playPause;
    private final SeekBar seekBar;
    private final TextView position;
    private final ProgressBar preparing;
    private final Runnable ticker = this::tick;
    private EasyVideoCallback callback;
    private Uri source;
    /**
     * Auto-play is on by default in this stub, unlike the library, where it stays off unless it is
     * set.
     */
    private boolean autoPlay = true;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub does not read the library's custom attributes in attrs, such as the source or
     * auto-play. It plays through a VideoView, whereas the library drives its own MediaPlayer on a
     * TextureView.
     */
    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        preparing = new ProgressBar(context);
        preparing.setVisibility(GONE);
        addView(preparing, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x99000000);
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setOnClickListener(v -> {
            if (video.isPlaying()) pause(); else start();
        });
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) video.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        position = new TextView(context);
        position.setTextColor(Color.WHITE);
        controls.addView(playPause);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        controls.addView(position);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setOnClickListener(v -> {
            if (callback != null) callback.onClickVideoFrame(this);
            if (controls.getVisibility() == VISIBLE) hideControls(); else showControls();
        });
        video.setOnPreparedListener(mp -> {
            preparing.setVisibility(GONE);
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (callback != null) callback.onBuffering(percent);
            });
            seekBar.setMax(video.getDuration());
            tick();
            if (callback != null) callback.onPrepared(this);
            if (autoPlay) start(); else showControls();
        });
        video.setOnCompletionListener(mp -> {
            playPause.setImageResource(android.R.drawable.ic_media_play);
            removeCallbacks(ticker);
            tick();
            showControls();
            if (callback != null) callback.onCompletion(this);
        });
        video.setOnErrorListener((mp, what, extra) -> {
            preparing.setVisibility(GONE);
            if (callback != null) {
                callback.onError(this, new Exception("Cannot play " + source + " (error " + what + ", " + extra + ")"));
            }
            return true;
        });
    }

    /**
     * This stub has no retry or submit buttons, so the callback's onRetry and onSubmit are never
     * called.
     */
    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        this.source = source;
        preparing.setVisibility(VISIBLE);
        video.setVideoURI(source);
        if (callback != null) callback.onPreparing(this);
    }

    /** Whether playback starts by itself once the source is prepared (the default). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The library by default hides the controls once playback starts; this stub leaves them as
     * they are.
     */
    public void start() {
        video.start();
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        removeCallbacks(ticker);
        post(ticker);
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        video.pause();
        playPause.setImageResource(android.R.drawable.ic_media_play);
        removeCallbacks(ticker);
        if (callback != null) callback.onPaused(this);
    }

    public void showControls() {
        controls.setVisibility(VISIBLE);
    }

    public void hideControls() {
        controls.setVisibility(GONE);
    }

    private void tick() {
        int now = video.getCurrentPosition();
        seekBar.setProgress(now);
        position.setText(String.format(Locale.US, "%s / %s", time(now), time(Math.max(0, video.getDuration()))));
        if (video.isPlaying()) postDelayed(ticker, 250);
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        video.stopPlayback();
        super.onDetachedFromWindow();
    }
}
