/*
 * JCameraView's callbacks for a captured photo, the back button and a finished recording's video
 * and cover paths (goNext).
 */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera library's result callback (com.cjt2325.cameralibrary.listener.JCameraListener).
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void onBack();

    void goNext(String videoUrl, String coverUrl);
}
