/*
 * No-argument callback JCameraView calls when its back button is tapped.
 */
package com.cjt2325.cameralibrary.listener;

/**
 * Stand-in for the camera library's button callback (com.cjt2325.cameralibrary.listener.ClickListener).
 */
public interface ClickListener {
    void onClick();
}
