/*
 * Checks the camera permission and, when it is missing, starts the system request so the caller
 * can retry once the result arrives.
 */
package com.telrazo.tougu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {
    /**
     * Same request code BaseActivity.onRequestPermissionsResult waits for.
     */
    public static final int CAMERA_PERMISSION_CODE = 10000;

    /**
     * @return true when the camera is granted; otherwise asks for it (when context is an
     * Activity) and returns false, the answer arriving in onRequestPermissionsResult
     */
    public static boolean checkCameraPermission(Context context) {
        // A granted permission returns at once without any prompt.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // With a non-Activity context no request can be started, so the method only returns false
        // and the caller gets no later callback.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
        return false;
    }
}
