/*
 * Second step of the approval flow: the user picks a photo by camera or gallery, the cropped
 * picture is compressed and shown if small enough, and next either uploads it or moves straight on
 * to ApproveThreeActivity. The inherited picturePath and photoFile together decide the path: a new
 * photo is uploaded as multipart with the stored access token, and the next screen opens only
 * after the server returns its success code. Without a new photo, next is allowed only when a
 * profile is already saved. The screen adds itself to App's activity list in onContextReady and
 * removes itself in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.personal.Code;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.OauthApiClient;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PhotoDialogFragment;
import com.telrazo.tougu.widget.SquareView;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description:入驻审核二级页面
 */
public class ApproveTwoActivity extends BaseActivity {

    /**
     * Key under which hasData arrives from the previous step and is read in initData.
     */
    public static final String KEY_HAS_DATA = "hasData";

    // 顶栏布局
    private View topBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView editButton;
    private SquareView photoView;
    private ImageView nextButton;
    private App app;
    private List<Activity> activityStack;
    private boolean hasData;
    /**
     * Created on first use and reused for later taps.
     */
    private PhotoDialogFragment photoDialog;
    /**
     * Set only when a compressed image passes the size check; the upload needs it together with a
     * non-empty picturePath.
     */
    private File photoFile;

    //对话框
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_approve_two;
    }

    @Override
    public void initData(Bundle bundle) {
        // Without a bundle hasData stays false.
        if (bundle != null) {
            hasData = bundle.getBoolean(KEY_HAS_DATA);
        }
    }

    @Override
    protected void initView() {

        topBar = findViewById(R.id.approvetwo_top);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        titleText.setText("身份认证");
        editButton = findViewById(R.id.approvetwo_edit);
        photoView = findViewById(R.id.approvetwo_photo);
        nextButton = findViewById(R.id.approvetwo_next);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        // The list is assigned only here, and onDestroy uses it without a null check.
        activityStack = app.getActivities();
        // The matching removal is in onDestroy.
        activityStack.add(this);
        // With existing data, the current avatar is loaded by the stored uid, so the user can go
        // on without editing it.
        if (hasData && app.getProfile() != null) {
            // 加载头像
            ImageLoader.loadUserImage(context, PrefsUtils.getString("uid"), photoView);
        }
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.approvetwo_edit:
                // The listener is attached once, when the dialog is first created.
                if (photoDialog == null) {
                    photoDialog = new PhotoDialogFragment();
                    photoDialog.setListener(photoDialogListener);
                }
                photoDialog.show(getSupportFragmentManager(), "photo");
                break;
            case R.id.approvetwo_next:
                // Next is blocked only when there is neither a new picture nor a saved profile.
                if (TextUtils.isEmpty(picturePath) && app.getProfile() == null) {
                    Toast.makeText(context, "请编辑头像", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uploads only when a picture was chosen and its compressed file was accepted;
                // otherwise the else branch moves on without uploading.
                if (!TextUtils.isEmpty(picturePath)&& photoFile!=null){
                    //上传图片到对应服务器
                    final ProgressDialog pd = DialogHelper.showProgressDialog(context, "照片上传中...");
                    // The body is always labelled image/png, whatever format the compressed file
                    // is in.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), photoFile);
                    // 第一个参数是服务端定义的字段名，第二个参数为文件名
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", photoFile.getName(), requestBody);
                    // The stored access token is passed alongside the file part.
                    String access = PrefsUtils.getString("access_token");
                    OauthApiClient.getInstance().getApi().uploadPhoto(body,access).enqueue(new retrofit2.Callback<Code>() {
                        @Override
                        public void onResponse(Call<Code> call, Response<Code> response) {
                            // The progress dialog is closed before any outcome is handled, on
                            // success and on failure alike.
                            pd.dismiss();
                            Code rts = response.body();
                            // A non-2xx reply gets the generic server error, whatever its body
                            // holds.
                            if (response.isSuccessful()) {
                                // "0000" is the success code.
                                if (rts != null && "0000".equals(rts.getReturncode())) {
                                    Intent intent=new Intent(context,ApproveThreeActivity.class);
                                    intent.putExtra(ApproveThreeActivity.KEY_HAS_DATA, hasData);
                                    startActivity(intent);
                                } else if (rts != null && !TextUtils.isEmpty(rts.getReturnmsg())) {
                                    Toast.makeText(context, rts.getReturnmsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Code> call, Throwable t) {
                            pd.dismiss();
                            Toast.makeText(context,getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // 跳转
                    Intent intent = new Intent(context, ApproveThreeActivity.class);
                    // Forwards hasData to the next step under its key.
                    intent.putExtra(ApproveThreeActivity.KEY_HAS_DATA, hasData);
                    startActivity(intent);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    PhotoDialogFragment.OnPhotoItemClickListener photoDialogListener = new PhotoDialogFragment.OnPhotoItemClickListener() {

        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            // Item 0 starts the camera after the permission check; any other item opens the
            // gallery.
            if (which == 0) {
                checkCameraPermission();
            } else {
                openGallery();
            }
        }

    };


    /**
     * Luban leaves files under 100 KB as they are and writes the rest into the target folder,
     * reporting through the listener below.
     */
    @Override
    public void onCropped() {
        // 压缩所选图片
        Luban.with(this)
                .load(picturePath)
                .ignoreBy(100)
                .setTargetDir(FileUtil.initPath(0, context))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        progressDialog.dismiss();
                        try {
                            // The helper returns true when the file is acceptable; then it becomes
                            // the upload file and the picture is shown from picturePath.
                            boolean smallEnough = FileUtil.getFileSize(file);
                            if (smallEnough) {
                                photoFile = file;
                                Uri uri = Uri.parse("file://" + picturePath);
                                photoView.setImageURI(uri);
                            } else {
                                // Clearing picturePath makes the next button skip the upload, or
                                // block if no profile is saved.
                                picturePath = "";
                                Toast.makeText(app, "图片太大", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is closed; photoFile and picturePath are left
                        // as they were.
                        progressDialog.dismiss();
                    }
                }).launch();

    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the list it joined in onContextReady.
        super.onDestroy();
        // This removes this screen's entry, wherever it stands in the list.
        activityStack.remove(this);
    }

}
