/*
 * JCameraView calls onError when a video file fails, AudioPermissionError without RECORD_AUDIO.
 */
package com.cjt2325.cameralibrary.listener;

/**
 * Stand-in for the camera library's error callback (com.cjt2325.cameralibrary.listener.ErrorListener).
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
