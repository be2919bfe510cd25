/*
 * Builds a video view with overlay controls inside the activity's video box and drives an Android
 * MediaPlayer from play, pause and the activity's lifecycle calls. play creates a player and
 * prepares it asynchronously. onPrepared starts it only if playWhenPrepared is still set, and
 * start schedules progressUpdater on the main-thread handler to refresh the seek bar once a
 * second. The surface callbacks attach or detach the display as the SurfaceView's surface comes
 * and goes, and changes to the video size or the box size rerun applyScaleType. The host must
 * forward onResume, onPause, onDestroy, onConfigurationChanged and onBackPressed for pausing,
 * releasing and full-screen switching to work.
 */
package com.telrazo.ijkplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrazo.ijkplayer.MainPlayer;
import com.telrazo.tougu.R;

import java.util.Locale;

/**
 * The video player of the detail screens. It plays a URL with Android's MediaPlayer on a
 * SurfaceView, and puts the video with its controls (title bar, play/pause, seek bar, full-screen
 * switch) into the activity's R.id.app_video_box container.
 * <p>
 * Full screen turns the activity to landscape and calls the FullListener's setFull; leaving it (the
 * switch, back, or turning the device to portrait) turns it back to portrait and calls setSmall.
 * The title bar shows only in full screen when MainPlayer.isHideTopBox is set; a live stream
 * (MainPlayer.isLive) has no seek bar.
 */
public class IjkPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private Activity activity;
    private Context context;
    /**
     * Bound to the main looper, so progressUpdater always runs on the UI thread, where it may
     * touch the seek bar and the time text.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout rootView;
    private SurfaceView surfaceView;
    private LinearLayout topBox;
    private TextView titleView;
    private TextView statusView;
    private LinearLayout bottomBox;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView fullButton;

    /**
     * Null until play creates one, and null again after release; every use checks it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept between surfaceCreated and surfaceDestroyed, so a player created later by play can
     * still be given a display.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * URL of the current or last player. The play button passes it back to play, so a paused video
     * resumes, and a player released by an error loads again.
     */
    private String url;
    /**
     * True only between onPrepared and the next release; position, duration and seek calls are
     * skipped while it is false.
     */
    private boolean prepared;
    /**
     * Playing is wanted: set by play, cleared by pause, so a video still loading starts only if
     * nobody paused it meanwhile.
     */
    private boolean playWhenPrepared;
    /**
     * Set only by onPause, and only when it actually stopped a playing or about-to-play video, so
     * onResume never starts a video the user paused.
     */
    private boolean resumeOnResume;
    private boolean fullScreen;
    /**
     * Any value except fitXY keeps the aspect ratio; see applyScaleType.
     */
    private String scaleType = "fitParent";
    /**
     * Stays 0 until onVideoSizeChanged reports a size; while either dimension is 0, applyScaleType
     * simply fills the box.
     */
    private int videoWidth;
    private int videoHeight;
    private FullListener fullListener;

    /**
     * The screen sizes are not needed: the video fills the app_video_box container, whose size the
     * activity sets.
     */
    public IjkPlayerController(Activity activity, Context context, int screenWidth, int screenHeight, int utilWidth) {
        this.activity = activity;
        this.context = context;
        initView();
    }

    private void initView() {
        // One 8dp padding shared by both control bars and by the gaps beside the title and the
        // full-screen text.
        int padding = dp(8);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(context);
        // The controller receives the surface lifecycle, so it can attach the display only while a
        // surface exists.
        surfaceView.getHolder().addCallback(this);
        rootView.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Centered text for the loading and failure states; it is cleared once playback starts or
        // the video is prepared.
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        rootView.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        topBox = new LinearLayout(context);
        topBox.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black, so the video stays visible under the bar.
        topBox.setBackgroundColor(Color.parseColor("#66000000"));
        topBox.setPadding(padding, padding, padding, padding);
        ImageView backView = new ImageView(context);
        backView.setImageResource(R.mipmap.back_white);
        backView.setContentDescription("返回");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen the press only leaves full screen; otherwise the activity handles
                // back as usual.
                if (!onBackPressed()) {
                    activity.onBackPressed();
                }
            }
        });
        topBox.addView(backView);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(padding, 0, 0, 0);
        topBox.addView(titleView);
        rootView.addView(topBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBox = new LinearLayout(context);
        bottomBox.setGravity(Gravity.CENTER_VERTICAL);
        bottomBox.setBackgroundColor(Color.parseColor("#66000000"));
        bottomBox.setPadding(padding, padding, padding, padding);
        playButton = new ImageView(context);
        playButton.setImageResource(R.mipmap.play);
        playButton.setContentDescription("播放");
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing video pauses. Otherwise play with the stored URL either resumes the
                // loaded player or, after an error released it, reloads the URL.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play(url);
                }
            }
        });
        bottomBox.addView(playButton, new LinearLayout.LayoutParams(dp(24), dp(24)));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because updateProgress also sets the progress from code.
                // Drags before prepare are ignored. The units are milliseconds because setMax
                // takes the duration.
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the width left after the button, the
        // time and the full-screen text.
        bottomBox.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bottomBox.addView(timeView);
        fullButton = new TextView(context);
        fullButton.setTextColor(Color.WHITE);
        fullButton.setPadding(padding, 0, 0, 0);
        fullButton.setText("全屏");
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!fullScreen);
            }
        });
        bottomBox.addView(fullButton);
        rootView.addView(bottomBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // A tap on the video shows or hides the controls.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bottom bar toggles; the top bar's visibility comes from updateTopBox
                // alone.
                bottomBox.setVisibility(bottomBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Rescales only on a real size change, such as the box growing in full screen, not
                // on every layout pass; applyScaleType then reads the new rootView size.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    applyScaleType();
                }
            }
        });

        // A live stream keeps the seek bar's space (INVISIBLE) but removes the time text entirely
        // (GONE).
        if (MainPlayer.isLive) {
            seekBar.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.GONE);
        }
        updateTopBox();

        // Under the views the activity already placed in the box (a cover, a play button).
        ViewGroup box = activity.findViewById(R.id.app_video_box);
        box.addView(rootView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Converts dp to pixels at the current density and truncates; for example, 8dp at density 2.0
     * gives 16 pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * "fitXY" stretches the video over the whole box; any other value keeps its aspect ratio.
     */
    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
        // Takes effect at once; until the video size is known, the surface just fills the box.
        applyScaleType();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Starts url from the beginning, or resumes it if it is the URL already loaded.
     */
    public void play(String url) {
        // A null or empty URL is ignored and leaves all state untouched.
        if (url == null || url.length() == 0) {
            return;
        }
        // An explicit play cancels any pending resume left by onPause.
        resumeOnResume = false;
        playWhenPrepared = true;
        // For the same URL with a live player, it starts now if prepared; otherwise onPrepared
        // will start it, because playWhenPrepared is now set.
        if (mediaPlayer != null && url.equals(this.url)) {
            if (prepared) {
                start();
            }
            return;
        }
        this.url = url;
        // Frees the previous player and clears prepared before the new player is created.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        statusView.setText("加载中…");
        try {
            mediaPlayer.setDataSource(url);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; onPrepared or onError follows through the listeners set above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Needs a prepared player; every caller checks prepared first.
     */
    private void start() {
        mediaPlayer.start();
        statusView.setText("");
        playButton.setImageResource(R.mipmap.pause);
        playButton.setContentDescription("暂停");
        // Removing the updater before posting it keeps a single updater loop when start runs
        // twice.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        // Clears the wish to play even while the video is loading, so onPrepared will not start
        // it.
        playWhenPrepared = false;
        // Only a prepared, playing player is paused, but the button and the updater are reset in
        // every case.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.mipmap.play);
        playButton.setContentDescription("播放");
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Resumes a video that onPause stopped.
     */
    public void onResume() {
        if (resumeOnResume && mediaPlayer != null) {
            playWhenPrepared = true;
            if (prepared) {
                start();
            }
        }
        // Cleared in every case, so a later onResume cannot restart a video that the user paused
        // after this one.
        resumeOnResume = false;
    }

    public void onPause() {
        // The video counts as playing when it is prepared and running, or when it is still loading
        // but meant to start. Only then is resumeOnResume set, so a video the user paused stays
        // paused after the activity resumes.
        if (mediaPlayer != null && (prepared ? mediaPlayer.isPlaying() : playWhenPrepared)) {
            pause();
            resumeOnResume = true;
        }
    }

    public void onDestroy() {
        // Dequeues the updater before release, so no callback stays queued on the handler.
        handler.removeCallbacks(progressUpdater);
        release();
    }

    /**
     * Turning the device follows the orientation: landscape enters full screen, portrait leaves it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Each branch runs only when the state differs. The orientation change caused by
        // setFullScreen therefore finds fullScreen already set, and the listener is not called
        // twice.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !fullScreen) {
            changeScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullScreen) {
            changeScreen(false);
        }
    }

    /**
     * @return true when the press only left full screen, so the activity must stay
     */
    public boolean onBackPressed() {
        if (fullScreen) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    public void onFullScreen(FullListener fullListener) {
        this.fullListener = fullListener;
    }

    private void setFullScreen(boolean full) {
        // Turns the activity first, then changeScreen updates the state at once, without waiting
        // for onConfigurationChanged.
        activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        changeScreen(full);
    }

    private void changeScreen(boolean full) {
        fullScreen = full;
        if (full) {
            // Hides the status bar in full screen and shows it again on leaving.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fullButton.setText(full ? "退出全屏" : "全屏");
        updateTopBox();
        // The listener is optional; without one, only the window flag, the button text and the top
        // bar change.
        if (fullListener != null) {
            if (full) {
                fullListener.setFull();
            } else {
                fullListener.setSmall();
            }
        }
    }

    private void updateTopBox() {
        // Visible whenever isHideTopBox is off; when it is on, visible only in full screen.
        topBox.setVisibility(!MainPlayer.isHideTopBox || fullScreen ? View.VISIBLE : View.GONE);
    }

    private void applyScaleType() {
        // Relies on the surface sitting in rootView with FrameLayout params, as initView adds it;
        // Gravity.CENTER keeps it centered.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int boxWidth = rootView.getWidth();
        int boxHeight = rootView.getHeight();
        // Fills the box for fitXY, before the video size is known, or before the box has been laid
        // out.
        if ("fitXY".equals(scaleType) || videoWidth == 0 || videoHeight == 0 || boxWidth == 0 || boxHeight == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (videoWidth * boxHeight > boxWidth * videoHeight) {
            params.width = boxWidth;
            params.height = boxWidth * videoHeight / videoWidth;
        } else {
            // Otherwise the height is fitted: a 1080x1920 video in a 1080x1080 box gives
            // 1080*1080/1920 = 607 wide and 1080 high. Integer division rounds down.
            params.width = boxHeight * videoWidth / videoHeight;
            params.height = boxHeight;
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * Drops the player, so that playing the same URL again loads it anew.
     */
    private void showError() {
        release();
        statusView.setText("视频加载失败");
        playButton.setImageResource(R.mipmap.play);
        playButton.setContentDescription("播放");
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Does nothing when there is no player, but always clears prepared, so no later call reads a
     * position from a released player.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * Reschedules itself every second only while the player reports playing, so it stops by itself
     * at the end or on a stall.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void updateProgress() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        // Both values are in milliseconds; the seek bar's max is the duration, so its progress
        // maps directly to seekTo positions.
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Negative values count as 0, and minutes are not capped at 59: 3725000 ms shows 62:05.
        // Locale.US keeps ASCII digits.
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // When pause cancelled the play before prepare finished, the status is cleared and the
        // position and duration are shown, but nothing starts.
        if (playWhenPrepared) {
            start();
        } else {
            statusView.setText("");
            updateProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays prepared at the end, so the play button calls start on the same player
        // instead of reloading it.
        playButton.setImageResource(R.mipmap.play);
        playButton.setContentDescription("播放");
        handler.removeCallbacks(progressUpdater);
        updateProgress();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showError();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size can change mid-stream, and each report resizes the surface.
        videoWidth = width;
        videoHeight = height;
        applyScaleType();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored for players that play creates later, and given to the current player now.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached because the surface is gone; a new surfaceCreated attaches it
        // again.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Called from changeScreen on the main thread, after the window flag and the controls have
     * changed.
     */
    public interface FullListener {
        void setFull();

        void setSmall();
    }
}
