/*
 * Shows a full-screen, portrait camera screen that keeps the screen on, wraps a JCameraView for
 * photos and video, and asks for camera permission if it is missing. A photo, or the first frame
 * of a recording, is saved as a bitmap and its path is returned with result code 101; goNext opens
 * EditVideoTwoActivity with the recorded video path instead. While the screen is open, the system
 * setting "lock_pattern_autolock" is written as 0, and onDestroy writes it back as 1. setupCamera
 * adds the screen to the app-wide activity list and onDestroy removes it, so bindViews must run
 * first to give setupCamera its camera view.
 */
package com.telrazo.tougu.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;

import java.util.List;

public class EditVideoActivity extends AppCompatActivity {

    /**
     * Request code passed with the camera permission request in onCreate.
     */
    private static int PERMISSION_REQUEST_CODE = 10001;
    private JCameraView cameraView;
    private ContentResolver contentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        bindViews();
        setupCamera();
        // 请求权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
        // Must be set before setAutoLockEnabled, because putSystemBoolean writes through this
        // resolver.
        contentResolver = getContentResolver();
        setAutoLockEnabled(false);
    }

    public void setAutoLockEnabled(boolean enabled) {
        // Writes the boolean through putSystemBoolean, where true becomes 1 and false becomes 0.
        putSystemBoolean("lock_pattern_autolock", enabled);
    }

    /**
     * Stores true as 1 and false as 0. A device may refuse the write (no write-settings grant);
     * the screen still opens.
     */
    private void putSystemBoolean(String key, boolean value) {
        // Stores true as 1 and false as 0. A device may refuse the write (no write-settings
        // grant); the screen still opens.
        try {
            Settings.System.putInt(contentResolver, key, value ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private List<Activity> activityStack;

    /**
     * 初始化自定义摄像头
     */
    private void setupCamera() {
        activityStack = ((App) getApplication()).getActivities();
        // Registered here so the app's finishAllActivities can close this screen too.
        activityStack.add(this);
        // setupCamera also adds this screen to the app-wide list; onDestroy removes this screen's
        // entry.
        cameraView.setSaveVideoPath(FileUtil.initPath(2, this));//保存用户视频
        cameraView.setFeatures(259);//设置功能
        cameraView.setActivity(this);
        // 1600 * 1000 gives a maximum recording bitrate of 1,600,000.
        cameraView.setMediaQuality(1600 * 1000);//设置视频录制的最大码率
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // On a camera error the screen returns RESULT_OK with an empty intent, so the
                // caller gets no path.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(EditVideoActivity.this, "未获得录音权限", Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String path = FileUtil.saveBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                // Result code 101 carries the saved image path under "path".
                setResult(101, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                String path = FileUtil.saveBitmap(firstFrame);
                Log.i("CJT", "url = " + url + ", Bitmap = " + path);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(101, intent);
                finish();
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void goNext(String videoUrl, String coverUrl) {
                //录制结束
                Intent intent = new Intent(EditVideoActivity.this, EditVideoTwoActivity.class);
                intent.putExtra(EditVideoTwoActivity.class.getSimpleName(), videoUrl);
                startActivity(intent);
            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // 右下角按钮监听
        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {

            }
        });
        Log.i("CJT", DeviceUtil.getDeviceModel());
    }

    private void bindViews() {
        cameraView = findViewById(R.id.jcameraview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On KitKat (API 19) and later, immersive sticky mode hides both the status and navigation
        // bars; older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An exception while resuming the camera or the analytics session is logged, and the
        // screen stays open.
        try {
            cameraView.onResume();
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the setting back as 1, undoing the 0 written in onCreate.
        setAutoLockEnabled(true);
        // Removes the entry added in setupCamera, wherever it stands in the list.
        activityStack.remove(this);
    }
}
