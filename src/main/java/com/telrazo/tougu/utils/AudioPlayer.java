/*
 * Wraps one MediaPlayer and turns its callbacks into OnPlayerEventListener events. init must run
 * first. It creates the player, registers this object for error, prepare, seek and completion
 * callbacks, and starts a 1 ms timer that reports progress. A listener must also be set before
 * play, because prepare and the callbacks call it without a null check. play resets the player and
 * prepares the URL asynchronously, onPrepared starts playback, and onCompletion resets the player
 * again, with the prepared flag as the state shared with the timer thread.
 */
package com.telrazo.tougu.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放器
 * <p/>
 * 真正 控制音频媒体播放的业务类
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Created in init, and every other method assumes it already exists.
     */
    MediaPlayer player; // mediaplayer
    private Timer progressTimer; // 进度条计时器
    /**
     * 15 000 ms, the step both seek methods move by.
     */
    private final int seekStepMs = 15 * 1000;
    private String url;
    /**
     * True only between onPrepared and the next play or completion, and the progress timer reports
     * nothing while it is false.
     */
    private boolean prepared;
    private Activity activity;
    private OnPlayerEventListener listener;

    /* 初始化 */
    public void init(Activity activity) {
        this.activity = activity;
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
        startProgressTimer();
    }

    public void play(String fileUrl) {
        // Cleared before the reset so the timer stops reporting the old track while the new one
        // loads.
        prepared = false;
        setUrl(fileUrl);
        // MediaPlayer accepts a new data source only after reset has returned it to the idle
        // state.
        player.reset();
        prepare();
    }

    public void reset() {
        player.reset();
    }

    public void prepare() {
        listener.onLoading();
        try {
            // If setting the source fails, the exception is printed and nothing is prepared; the
            // listener is told loading is over, as onError does.
            player.setDataSource(activity, Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
            listener.onReady();
            return;
        }
        // 异步装载流媒体文件，装载完成后在onPrepared中开始播放
        player.prepareAsync();
    }

    /** 快进15s */
    public void seekForward() {
        int position = player.getCurrentPosition();

        // 保证快进后的位置不超过总长度
        if (((position + (seekStepMs)) <= player.getDuration())) {
            player.seekTo(position + (seekStepMs));
        }
    }

    /** 快退15s */
    public void seekBackward() {
        int position = player.getCurrentPosition();

        // Likewise at 10 000 ms the target would be -5 000, so the position stays where it is.
        if (((position - (seekStepMs)) >= 0)) {
            player.seekTo(position - (seekStepMs));
        }
    }

    /** 暂停 接着调用start方法可以从中断的位置播放 */
    public void pause() {
        try {
            if (isPlaying()) {
                player.pause();
                listener.onPaused();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /** 停止 */
    public void stop() {
        try {
            if (isPlaying()) {
                player.stop();
                listener.onStopped();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 释放资源 */
    public void release() {
        // The timer is cancelled first so no later tick queries a released player, and a tick
        // already running is covered by its own catch.
        progressTimer.cancel();
        player.release();
    }

    /** 恢复 */
    public void resume() {
        try {
            // Unlike togglePlayPause, this sends no onStarted to the listener.
            if (!isPlaying()) {
                player.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void togglePlayPause() {
        try {
            if (isPlaying()) {
                player.pause();
                listener.onPaused();
            } else {
                player.start();
                listener.onStarted();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 滑动到指定位置 */
    public void seekTo(int progress) {
        try {
            // Targets outside 0 to the duration are ignored rather than clamped.
            if (progress >= 0 && progress <= player.getDuration()) {
                player.seekTo(progress);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 启动进度条计时器 */
    private void startProgressTimer() {
        try {
            // Cancels any earlier timer so that calling init again does not leave two timers
            // reporting.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread every 1 ms, so onProgress is called off the
                    // main thread.
                    // A reset or release on the main thread between these calls makes the position
                    // query throw; that tick is skipped.
                    try {
                        if (prepared && isPlaying())
                            listener.onProgress(player.getCurrentPosition(), player.getDuration());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Runs with no initial delay, then a tick every 1 ms.
            progressTimer.schedule(timerTask, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // Any exception from the player, such as a call in an illegal state, is reported as not
        // playing.
        boolean isPlaying = false;
        try {
            isPlaying = player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPlaying;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onReady();
        // Returning false makes MediaPlayer call onCompletion next, which resets the player and
        // sends onPlaybackCompleted.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // onReady ends the loading state before playback starts. prepared is set before start
            // so the timer may report as soon as isPlaying turns true.
            listener.onReady();
            prepared = true;
            mp.start();
            listener.onStarted();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // Cleared before the reset so the timer skips the now idle player, and a new play is
            // needed to load anything again.
            prepared = false;
            // 重置
            mp.reset();
            listener.onPlaybackCompleted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * onLoading and onReady bracket preparation, and onProgress arrives on the timer thread with
     * position and duration in milliseconds.
     */
    public interface OnPlayerEventListener {
        void onProgress(int progress, int max);

        void onPlaybackCompleted();

        void onStarted();

        void onPaused();

        void onStopped();

        void onLoading();

        void onReady();
    }
}
