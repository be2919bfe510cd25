/*
 * Base for portrait activities. onCreate runs a fixed order: setupBeforeContent, the layout from
 * getLayoutId, status bar styling, initData with the launch extras, initView, then onContextReady,
 * so subclasses fill in these hooks. It filters rapid clicks before widgetClick and reports resume
 * and pause to Umeng analytics. It also runs an image flow: pick from the gallery or capture with
 * the camera, then crop with the system crop activity, calling onCropped on success. picturePath
 * and cropPath carry file locations between the steps of that flow.
 */
package com.telrazo.tougu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.telrazo.tougu.R;
import com.telrazo.tougu.utils.ClickUtil;
import com.telrazo.tougu.utils.PermissionUtil;
import com.telrazo.tougu.utils.SimulateTradeClient;
import com.telrazo.tougu.utils.StorageUtils;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes tell the gallery, crop and camera results apart in onActivityResult.
     */
    private static final int PICK_REQUEST_CODE = 0xa0;
    private static final int CROP_REQUEST_CODE = 0xa1;
    private static final int CAPTURE_REQUEST_CODE = 0xa2;
    /**
     * The crop always writes its output to picturePath; in the camera flow, cropPath is where the
     * camera writes and where the crop then reads.
     */
    public String picturePath;
    public String cropPath;
    protected abstract void onContextReady(Context context);
    public ImmersionBar immersionBar;
    public Context context;
    protected SimulateTradeClient apiHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so initData, initView and onContextReady can use context.
        context = this;
        apiHelper = new SimulateTradeClient();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupBeforeContent();
        setContentView(getLayoutId());
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).init();
        // getExtras is null when the activity starts without extras, so initData must accept null.
        initData(getIntent().getExtras());
        initView();
        onContextReady(this);
    }

    public void setupBeforeContent() {

    }

    public abstract void initData(Bundle bundle);
    protected abstract void initView();
    public abstract int getLayoutId();
    public abstract void widgetClick(View v);
    private static long lastClickTime;
    /**
     * Uses one static timestamp for all activities and records every call, even refused ones; taps
     * at 0, 300 and 900 ms are allowed, refused (300 < 500) and allowed (600 >= 500).
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        boolean isAllowed = (now - lastClickTime) >= 500;
        lastClickTime = now;
        return isAllowed;
    }
    @Override
    public void onClick(View v) {
        // Clicks are filtered by ClickUtil.isFastClick, not by isClickAllowed.
        if (!ClickUtil.isFastClick()) {
            widgetClick(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
    protected final String filePrefix = "file://";
    protected void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");// 相片类型
        long time = System.currentTimeMillis();
        // The gallery pick does not receive this path; cropImage later writes the cropped image
        // here.
        picturePath = FileUtil.initPath(0, context) + time + ".jpg";
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }
    protected void checkCameraPermission() {
        if (PermissionUtil.checkCameraPermission(context)) {
         // When the check fails, takePhoto is reached only through onRequestPermissionsResult with
         // CAMERA_PERMISSION_CODE.
         takePhoto();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionUtil.CAMERA_PERMISSION_CODE) {
            // Only the first grant result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }else {
                Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void takePhoto() {
        try {
            long time = System.currentTimeMillis();
            // Both names share one timestamp; time 12345 gives "/12345.jpg" for the crop output
            // and "/12345crop.jpg" for the camera output.
            picturePath = Environment.getExternalStorageDirectory() + "/" + time + ".jpg";
            cropPath = Environment.getExternalStorageDirectory() + "/" + time + "crop.jpg";
            Intent outIntent = createCaptureIntent();
            startActivityForResult(outIntent, CAPTURE_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure building or launching the capture intent shows a notice instead of
            // crashing.
            Toast.makeText(this,  getString(R.string.photo_notice), Toast.LENGTH_LONG).show();
        }
    }

    public Intent createCaptureIntent() {
        Intent outIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // FileProvider needs this authority to match a provider declared in the manifest, or
        // getUriForFile throws.
        outIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.telrazo.tougu.installapk", new File(cropPath)));
        return outIntent;
    }
    /**
     * Defaults give a 600x600 square crop; call setCropParams before starting the flow to change
     * them.
     */
    private int outputWidth = 600, outputHeight = 600, aspectX = 1, aspectY = 1;

    public void setCropParams(int outputWidth, int outputHeight, int aspectX, int aspectY) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }


    private void cropImage(Uri picuri) {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(picuri, "image/*");
        // The read grant lets the crop activity open a FileProvider content Uri from the camera
        // flow.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra("crop", "true");
        // 裁剪框比例
         i.putExtra("aspectX", aspectX);
         i.putExtra("aspectY", aspectY);
         //输出图片大小
         i.putExtra("outputX", outputWidth);
         i.putExtra("outputY", outputHeight);
        // The cropped image is written to picturePath rather than returned inside the result
        // intent.
        i.putExtra("return-data", false);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
        startActivityForResult(i, CROP_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling at any step ends the flow silently.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case PICK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri mImageCaptureUri = data.getData();
                    cropImage(mImageCaptureUri);
                }
                break;
            case CROP_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    onCropped();
                }else {
                    Toast.makeText(getApplicationContext(), "裁剪失败", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case CAPTURE_REQUEST_CODE:
                // Any non-cancelled capture result goes on to cropping the file at cropPath.
                if (StorageUtils.isExternalStorageMounted()) {
                    cropImage(FileProvider.getUriForFile(this, "com.telrazo.tougu.installapk", new File(cropPath)));
                }else {
                    Toast.makeText(this, "没有拍照权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Hook called after a successful crop; the image is then at picturePath.
     */
    public void onCropped() {

    }
    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

}
