/*
 * Shows the profile screen: it loads the avatar and routes taps to editing profile info, changing
 * the password, picking a new photo, or logging out. A new photo goes from the PhotoDialogFragment
 * choice through the base activity's camera or gallery path to onCropped, which compresses
 * picturePath and passes the result to uploadAvatar for a multipart upload carrying the access
 * token. Logout clears preferences and the App state, removes push notifications, and starts login
 * in a fresh task.
 */
package com.telrazo.tougu.ui.activity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.personal.Code;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.OauthApiClient;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PhotoDialogFragment;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MineInfoActivity extends BaseActivity {

    public static final String TAG = "MineInfoActivity";
    private PhotoDialogFragment photoDialog;
    private ImageView headImage;
    /**
     * Set only when compression succeeds and FileUtil.getFileSize accepts the result, and read by
     * uploadAvatar.
     */
    private File imageFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.info_top);
        View backView = topLayout.findViewById(R.id.back);
        TextView titleText = topLayout.findViewById(R.id.title);
        titleText.setText("个人信息");

        headImage = findViewById(R.id.mine_info_head);
        findViewById(R.id.mine_info_switchhead).setOnClickListener(this);
        findViewById(R.id.mine_info_switchinfo).setOnClickListener(this);
        findViewById(R.id.mine_info_switchpassword).setOnClickListener(this);
        findViewById(R.id.mine_info_logout).setOnClickListener(this);

        backView.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        ImageLoader.loadAvatar(context, PrefsUtils.getString("uid"), headImage);
    }

    @Override
    public void widgetClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.mine_info_switchhead:
                // Built once and reused, and its listener is set only at creation.
                if (null == photoDialog) {
                    photoDialog = new PhotoDialogFragment();
                    photoDialog.setListener(photoChoiceListener);
                }
                photoDialog.show(getSupportFragmentManager(), "photo");
                break;
            case R.id.mine_info_switchinfo:
                // Reuses the approval screen, this time with existing data and a back button,
                // unlike the first-time path that shows neither.
                intent = new Intent(context, ApproveOneActivity.class);
                intent.putExtra("hasData", true);
                intent.putExtra("showBack", true);
                startActivity(intent);
                break;
            case R.id.mine_info_switchpassword:
                intent = new Intent(context, RegisterAndForgetActivity.class);
                intent.putExtra(SetPasswordActivity.EXTRA_FROM, "change");
                startActivity(intent);
                break;
            case R.id.mine_info_logout:
                // Clearing preferences drops the stored status and access token, so the next login
                // starts without the old account's values.
                PrefsUtils.clearAll();
                App.reset();
                JPushInterface.clearAllNotifications(context);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from
                    // login cannot reach signed-in screens.
                    startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }

    /**
     * Choice 0 goes to the camera permission path, and any other index opens the gallery.
     */
    PhotoDialogFragment.OnPhotoItemClickListener photoChoiceListener = new PhotoDialogFragment.OnPhotoItemClickListener() {
        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            if (which == 0) {
                checkCameraPermission();
            } else {
                openGallery();
            }
        }
    };

    /**
     * After cropping, the picture is compressed into FileUtil.initPath(0) with Luban;
     * ignoreBy(100) leaves small images as they are. A compression error shows a toast.
     */
    @Override
    public void onCropped() {
        Luban.with(this)
                .load(picturePath)
                .ignoreBy(100)
                .setTargetDir(FileUtil.initPath(0, context))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        try {
                            // Only a file that FileUtil.getFileSize accepts is uploaded; otherwise
                            // picturePath is cleared and a "too large" toast is shown.
                            if (FileUtil.getFileSize(file)) {
                                imageFile = file;
                                uploadAvatar();
                            } else {
                                picturePath = "";
                                Toast.makeText(context, "图片太大", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * Sends imageFile under the form field "file", using its own name and typed image/png whatever
     * its format, with the access token as a separate argument. Return code "0000" means the
     * server accepted it, and the toast says the avatar changes after review. Otherwise the
     * server's message is shown, or the generic server error when that message is empty or
     * missing.
     */
    private void uploadAvatar() {
        // get image content
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), imageFile);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
        String accessToken = PrefsUtils.getString("access_token");
        OauthApiClient.getInstance().getApi().uploadPhoto(fileToUpload, accessToken).enqueue(new Callback<Code>() {
            @Override
            public void onResponse(Call<Code> call, Response<Code> response) {
                // The upload can finish after the screen is closed; returning stops toasts on a
                // destroyed activity.
                if (isDestroyed()) return;
                Code data = response.body();
                if (response.isSuccessful()) {
                    if (data != null && "0000".equals(data.getReturncode())) {
                        Toast.makeText(context, "头像上传成功，待审核后会自动更新", Toast.LENGTH_SHORT).show();
                    } else if (data != null && !TextUtils.isEmpty(data.getReturnmsg())) {
                        Toast.makeText(context, data.getReturnmsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Code> call, Throwable t) {
                if (isDestroyed()) return;
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
