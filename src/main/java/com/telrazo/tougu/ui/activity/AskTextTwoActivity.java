/*
 * Runs the second, publishing step of a text answer. The user may pick a cover image from the
 * camera or the gallery, cropped to 16:9, and then tap done. With no image the answer is submitted
 * at once. With an image, an OSS upload token is fetched first, the file is uploaded, and the
 * returned object key is submitted as the cover. Each request map is signed over a fixed list of
 * its keys, and the token and source are added after signing. On success a broadcast chosen by
 * App.answerMode is sent and app.finishAllActivities is called. Each failure handler dismisses the
 * progress dialog and re-enables done while the screen is alive.
 */
package com.telrazo.tougu.ui.activity;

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

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.net.ResponseCallback;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.OSSBean;
import com.telrazo.tougu.bean.OSSModel;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.interfaces.ProgressCallback;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.OssUploader;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.PhotoDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskTextTwoActivity extends BaseActivity {

    public static final String TAG = AskTextTwoActivity.class.getSimpleName();
    /**
     * Derived from the class's simple name, so the key is "AskTextTwoActivity_1". AskTextActivity
     * uses it to pass the typed answer.
     */
    public static final String descriptionKey = TAG + "_1";

    /**
     * The answer text from the previous screen. It is sent as the signed "description", and in
     * mode 2 it is also carried by the broadcast.
     */
    private String description;

    private AskBean ask;

    private ImageView coverView;
    private TextView editButton;
    private View doneButton;

    /**
     * A new dialog is created on each done tap, and it is dismissed by the success and error
     * callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first tap of the edit button and reused after that.
     */
    private PhotoDialogFragment photoDialog;
    private List<Activity> activityStack;
    private App app;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_text_two;
    }

    @Override
    public void initData(Bundle extras) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);
        ask = (AskBean) extras.getSerializable(TAG);
        description = extras.getString(descriptionKey);
    }

    @Override
    protected void initView() {
        View top = findViewById(R.id.top_ask_text_two);
        View back = top.findViewById(R.id.back);
        ((TextView) top.findViewById(R.id.title)).setText("发布");
        coverView = findViewById(R.id.iv_ask_text_two_cover);
        editButton = findViewById(R.id.tv_ask_text_two_edit);
        doneButton = findViewById(R.id.iv_ask_text_two_done);

        back.setOnClickListener(this);
        editButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        // Asks the base class's crop step for a 1600x900 output at a 16:9 aspect ratio.
        setCropParams(1600, 900, 16, 9);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ask_text_two_edit:
                if (photoDialog == null) {
                    photoDialog = new PhotoDialogFragment();
                    photoDialog.setListener(photoListener);
                }
                photoDialog.show(getSupportFragmentManager(), "photo");
                break;
            case R.id.iv_ask_text_two_done:
                // Disabled so a second tap cannot start a parallel submission. Each error path
                // turns it back on.
                doneButton.setEnabled(false);
                progressDialog = DialogHelper.showProgressDialog(context, "回答发布中...");
                // An empty inherited picturePath means no cover was cropped. Passing "" makes
                // submitAnswer send answertype 1.
                if (TextUtils.isEmpty(picturePath)) {
                    submitAnswer("");
                } else {
                    requestOssToken();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    PhotoDialogFragment.OnPhotoItemClickListener photoListener = new PhotoDialogFragment.OnPhotoItemClickListener() {
        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            // Index 0 goes to the camera through a permission check, and any other index opens the
            // gallery.
            if (which == 0) {
                checkCameraPermission();
            } else {
                openGallery();
            }
        }
    };

    @Override
    public void onCropped() {
        Uri imageUri = Uri.parse("file://" + picturePath);
        coverView.setImageURI(imageUri);
    }

    // Fetches an OSS upload token, then uploads the cover image
    private void requestOssToken() {
        // The signature covers only action, userid and optime, in that order. optime is the
        // current time in milliseconds. The signature is stored under "encrypt", and source and
        // token are added afterwards, so they are not part of the signed fields.
        Map<String, String> data = new HashMap<>();
        data.put("action", "IaGetAppOssToken");
        data.put("userid", PrefsUtils.getString("uid"));
        data.put("optime", String.valueOf(System.currentTimeMillis()));
        String sign = RequestSigner.signWithSecret(data, new String[]{"action", "userid", "optime"}, "YOUR_SIGN_SECRET");
        data.put("encrypt", sign);
        data.put("source", "jigou_android");
        data.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().fetchOssBean(data)
                .enqueue(new ResponseCallback<>(this, new ResponseCallback.ResultListener() {
                    @Override
                    public void onSuccess(BaseCode baseCode) {
                        if (!isActivityDestroyed()) {
                            // The cast assumes this endpoint always answers with an OSSBean. Its
                            // result holds the credentials the uploader is built from.
                            OSSModel model = ((OSSBean) baseCode).getResult();
                            uploadCover(model);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                            doneButton.setEnabled(true);
                        }
                    }
                }));
    }

    private void uploadCover(OSSModel model) {
        OssUploader uploader = OssUploader.getInstance(context, model);
        uploader.uploadFile(picturePath, 0, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onProgress(PutObjectRequest request, long current, long total) {

            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (!isDestroyed()) {
                    // The uploaded object's key is prefixed with "/". For example, key "a/b.jpg"
                    // is sent as cover "/a/b.jpg".
                    String key = "/" + request.getObjectKey();
                    submitAnswer(key);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientError, ServiceException serviceException) {
                // The upload SDK calls back on its own thread; the toast and views need the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            Toast.makeText(context, "发布图片失败", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            doneButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    private void submitAnswer(final String cover) {
        // App.answerMode selects the mode: 1 for TouguAnswerQuestion, 2 for TouguAnswerMore, 3 for
        // RushToAnswer. Mode 3 sends the user id as "userid", and the others send it as "touguid".
        final Map<String, String> data = new HashMap<>();
        // The answer mode decides the action and which key carries the user id
        if (App.answerMode == 1) {
            data.put("action", "TouguAnswerQuestion");
            data.put("touguid", PrefsUtils.getString("uid"));
        } else if (App.answerMode == 3) {
            data.put("action", "RushToAnswer");
            data.put("userid", PrefsUtils.getString("uid"));
        } else if (App.answerMode == 2) {
            data.put("action", "TouguAnswerMore");
            data.put("touguid", PrefsUtils.getString("uid"));
        }
        // qid is turned into a string by concatenating it with an empty string.
        data.put("qid", ask.getQid()+"");
        data.put("description", description);
        String[] keys;
        // answertype is 1 for text only and 3 for text with a cover. "cover" is added to the map
        // and to the signed keys only in the cover case.
        if (TextUtils.isEmpty(cover)) {
            data.put("answertype", "1");
            if (App.answerMode == 3) {
                // The user id key must match the one put above: "userid" for mode 3 and "touguid"
                // otherwise. Otherwise the signature would cover a missing field.
                keys = new String[]{"action", "userid", "qid", "description", "answertype"};
            } else {
                keys = new String[]{"action", "touguid", "qid", "description", "answertype"};
            }
        } else {
            data.put("answertype", "3");
            data.put("cover", cover);
            if (App.answerMode == 3) {
                keys = new String[]{"action", "userid", "qid", "description", "answertype", "cover"};
            } else {
                keys = new String[]{"action", "touguid", "qid", "description", "answertype", "cover"};
            }
        }
        // For example, mode 1 with a cover signs action, touguid, qid, description, answertype and
        // cover, in that order.
        String sign = RequestSigner.signWithSecret(data, keys, "YOUR_SIGN_SECRET");
        data.put("encrypt", sign);
        // token and source are added after signing, so they are sent but not covered by encrypt.
        data.put("token", PrefsUtils.getString("access_token"));
        data.put("source", "jigou_android");
        ApiService.getInstance().submitAnswer(data)
                .enqueue(new ResponseCallback<>(this, new ResponseCallback.ResultListener() {
                    @Override
                    public void onSuccess(BaseCode baseCode) {
                        if (!isActivityDestroyed()) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "回答成功", Toast.LENGTH_SHORT).show();
                            // Each mode sends its own broadcast action. Mode 2's broadcast also
                            // carries the answer text and, when present, the cover key.
                            if (App.answerMode == 1) {
                                Intent intent = new Intent();
                                intent.setAction("ykt.answerAskme");
                                sendBroadcast(intent);
                            } else if (App.answerMode == 2) {
                                Intent intent = new Intent();
                                intent.setAction("ykt.answerMoreTextImg");
                                intent.putExtra("more_text", description);
                                if(!TextUtils.isEmpty(cover)) {
                                    intent.putExtra("more_img", cover);
                                }
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("ykt.answerAskme.rush");
                                sendBroadcast(intent);
                            }
                            // Runs only after the broadcast has been sent, as the last step of a
                            // successful submission.
                            app.finishAllActivities();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (!isActivityDestroyed()) {
                            // The answer text is kept, so tapping done again resubmits with the
                            // same description and cover state.
                            progressDialog.dismiss();
                            doneButton.setEnabled(true);
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes this screen's entry of the shared activity list. It pairs with the add in initData.
        activityStack.remove(this);
    }
}
