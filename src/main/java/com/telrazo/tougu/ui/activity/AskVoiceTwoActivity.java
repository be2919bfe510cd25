/*
 * Lets a user play back a recorded voice answer and then publish it. The recording path and the
 * question bean arrive in the launch extras. The play button toggles a MediaPlayer over that file.
 * Publishing runs in order: the done button is disabled, a signed request fetches OSS upload
 * parameters, and the file is uploaded with its progress posted through a Handler to a dialog. The
 * CDN URL of the uploaded object is then submitted as the answer, with the action chosen by
 * App.answerMode. A successful submit sends a broadcast and calls the App's finishAllActivities,
 * while failures enable the done button again.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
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
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.OssUploader;
import com.telrazo.tougu.utils.PrefsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class AskVoiceTwoActivity extends BaseActivity {

    /**
     * Recording length formatted as mm:ss, set once in onContextReady.
     */
    private String duration;
    /**
     * The App's shared activity list; this screen adds itself in initData and takes itself out in
     * onDestroy.
     */
    private List<Activity> activityStack;
    /**
     * Shown only while the OSS parameter request runs; the upload itself uses progressDialog.
     */
    private ProgressDialog loadingDialog;

    /**
     * Also serves as the extras key for the recording's file path.
     */
    public static final String TAG = AskVoiceTwoActivity.class.getSimpleName();
    /**
     * Extras key for the serialized AskBean; the suffix keeps it distinct from TAG, which keys the
     * file path.
     */
    public static final String KEY_ASK_BEAN = AskVoiceTwoActivity.class.getSimpleName() + "_1";

    /**
     * Message codes for handler: show the upload dialog, update its percent, dismiss it, and
     * report a failed upload.
     */
    public static final int MSG_SHOW_DIALOG = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_DISMISS = 2;
    public static final int MSG_UPLOAD_FAILED = 3;

    private ImageView coverImage;
    private ImageView waveImage;
    private ImageView gifImage;
    private ImageView playButton;
    private TextView durationText;
    private ImageView doneButton;

    /**
     * True only between a start and the next pause, completion or onStop pause; togglePlayback
     * chooses its branch from it.
     */
    private boolean isPlaying;
    private String filePath;
    private String mediaUrl;
    /**
     * Null whenever no recording is loaded: after the length read, after playback completes, or
     * after a failed prepare. A null player makes the next play tap build and prepare a new one.
     */
    private MediaPlayer mediaPlayer;
    private ProgressDialog progressDialog;
    /**
     * Question being answered; its qid is sent with the submit.
     */
    private AskBean askBean;

    /**
     * A Handler given no Looper binds to the looper of the thread that builds the activity. Upload
     * callbacks post messages here so the progress dialog is shown, updated and dismissed from
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    progressDialog.show();
                    return true;
                case MSG_PROGRESS:
                    // Sizes travel in a Bundle as longs, so large byte counts stay exact.
                    Bundle data = msg.getData();
                    final long currentSize = data.getLong("currentSize");
                    final long totalSize = data.getLong("totalSize");
                    OSSLog.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Percent done in long arithmetic, multiplying before dividing so
                            // integer division keeps small steps: 512 of 2048 bytes gives 51200 /
                            // 2048 = 25.
                            progressDialog.setProgress((int) (currentSize * 100 / totalSize));
                        }
                    }).start();

                    return true;
                case MSG_DISMISS:
                    progressDialog.dismiss();
                    return true;
                case MSG_UPLOAD_FAILED:
                    // The dialog goes away and the done button works again, so the user can retry
                    // the whole publish.
                    progressDialog.dismiss();
                    Toast.makeText(context, "发布语音失败", Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                    return true;
            }
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_voice_two;
    }

    @Override
    public void initData(Bundle extras) {
        filePath = extras.getString(TAG);
        askBean = (AskBean) extras.getSerializable(KEY_ASK_BEAN);
        // Registers this screen in the app-wide activity list. onDestroy removes this screen's own
        // entry, wherever it stands there.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);
    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.askvoicetwo_top);
        View backButton = topLayout.findViewById(R.id.back);
        TextView titleText = topLayout.findViewById(R.id.title);
        titleText.setText("发布");

        coverImage = findViewById(R.id.iv_askvoicetwo_cover);
        waveImage = findViewById(R.id.iv_askvoicetwo_wave);
        gifImage = findViewById(R.id.iv_askvoicetwo_gif);
        playButton = findViewById(R.id.iv_askvoicetwo_play);
        durationText = findViewById(R.id.tv_askvoicetwo_during);
        doneButton = findViewById(R.id.iv_askvoicetwo_done);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Horizontal, determinate bar so it can show the percent from MSG_PROGRESS;
        // setCancelable(false) stops back presses from closing it, which keeps the user on this
        // screen until the upload ends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("上传语音中,请等待上传完成...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(100);
        // A null number format hides the current/max count beside the bar, leaving only the
        // percent.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onContextReady(Context context) {
        // This player exists only to read the recording's length and is released right after, so
        // the first play tap always takes the build-and-prepare branch.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // Formats the length in milliseconds as mm:ss in UTC, so no zone offset shifts it; for
            // example, 83000 ms shows "01:23". A recording is at most 30 minutes, so no hour field.
            final double duration = mediaPlayer.getDuration();
            Date date = new Date(new Double(duration).longValue());
            SimpleDateFormat showTime = new SimpleDateFormat("mm:ss");
            showTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.duration = showTime.format(date);
            durationText.setText(this.duration);
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed to prepare cannot start; the first play tap builds a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.iv_askvoicetwo_play:
                togglePlayback();
                break;
            case R.id.iv_askvoicetwo_done:
                // Disabled before the request so a second tap cannot start a second upload; each
                // failure path below enables it again.
                doneButton.setEnabled(false);
                requestOssToken();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void togglePlayback() {
        // Three cases: while playing, a tap pauses and keeps the player, so the next tap resumes
        // at the same position; with a live paused player, a tap resumes; with no player, a fresh
        // one is built and plays from the start.
        if (isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = false;
                playButton.setImageResource(R.mipmap.play);
                waveImage.setVisibility(View.VISIBLE);
                gifImage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isPlaying = true;
                playButton.setImageResource(R.mipmap.pause);
                waveImage.setVisibility(View.INVISIBLE);
                gifImage.setVisibility(View.VISIBLE);
            } else {
                mediaPlayer = new MediaPlayer();
                // At the end of the file the icons return to the stopped state and the player is
                // released, so a replay starts from the beginning through this branch.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPlaying = false;
                        playButton.setImageResource(R.mipmap.play);
                        waveImage.setVisibility(View.VISIBLE);
                        gifImage.setVisibility(View.INVISIBLE);
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                });
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    isPlaying = true;
                    playButton.setImageResource(R.mipmap.pause);
                    waveImage.setVisibility(View.INVISIBLE);
                    gifImage.setVisibility(View.VISIBLE);
                    // The animated GIF is loaded only when a player is built; resuming only
                    // switches the views' visibility.
                    Glide.with(this)
                            .load(R.mipmap.gif_play)
                            .asGif().into(gifImage);
                } catch (IOException e) {
                    // The icons and isPlaying are left unchanged here, so the screen still shows
                    // the stopped state. The unprepared player is released so the next tap
                    // prepares a fresh one.
                    Log.e(TAG, "prepare() failed");
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    private void requestOssToken() {
        // Each publish tap fetches new OSS upload parameters.
        loadingDialog = DialogHelper.showProgressDialog(context, "上传语音中...");

        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetAppOssToken");
        params.put("userid", PrefsUtils.getString("uid"));
        // optime is the current time in milliseconds and is one of the three signed keys.
        params.put("optime", String.valueOf(System.currentTimeMillis()));
        // The signature is computed from the map and the three key names given; source and token
        // are added after it, so they are not among the names passed.
        String encrypt = RequestSigner.signWithSecret(params, new String[]{
                "action", "userid",
                "optime"}, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));

        ApiService.getInstance().fetchOssBean(params).enqueue(new retrofit2.Callback<OSSBean>() {
            @Override
            public void onResponse(Call<OSSBean> call, Response<OSSBean> response) {
                // Callbacks can arrive after the screen is destroyed; returning early avoids
                // touching its dialog, context and views.
                if (isDestroyed()) return;
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    OSSBean body = response.body();
                    // An errNo of -1 marks success here. So errNo -1 goes on to the upload, any
                    // other errNo with a message toasts that message, and a null body or empty
                    // message shows the generic server error.
                    if (body != null && -1 == body.getErrNo()) {

                        OSSModel model = body.getResult();
                        uploadToOss(model);

                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                        doneButton.setEnabled(true);
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        doneButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    doneButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<OSSBean> call, Throwable t) {
                if (isDestroyed()) return;
                loadingDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                doneButton.setEnabled(true);
            }
        });
    }

    /**
     * OSS 文件上传
     */
    private void uploadToOss(OSSModel model) {
        // Queued on the same handler as the progress and result messages, so the dialog is shown
        // before any of them is handled.
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
        OssUploader instance = OssUploader.getInstance(context, model);
        // These callbacks reach the dialog only through handler messages, which the handler
        // processes on its own thread.
        instance.uploadFile(filePath, 1, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (isDestroyed()) return;
                Message msg = Message.obtain();
                msg.what = MSG_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putLong("currentSize", currentSize);
                bundle.putLong("totalSize", totalSize);
                Log.e("OSS", String.valueOf(currentSize));
                Log.e("OSS", String.valueOf(totalSize));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (isDestroyed()) return;

                // The answer URL is VOD_CDN_BASE_URL followed by the uploaded object's key. The
                // submit request is started before the dismiss message is queued.
                submitAnswer(AppConstants.VOD_CDN_BASE_URL + request.getObjectKey());
                handler.sendEmptyMessage(MSG_DISMISS);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (isDestroyed()) return;

                // The handler enables the done button again on the main thread.
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        });
    }

    //提交回答
    private void submitAnswer(final String mediaUrl) {
        Map<String, String> params = new HashMap<>();
        String[] contents = null;
        params.put("qid", askBean.getQid() + "");
        params.put("answertype", "2");
        params.put("mediaurl", mediaUrl);
        // answerMode picks the action and the key that holds the user id: modes 1 and 2 send
        // touguid, and mode 3 sends userid. The key list passed to the signer names the same five
        // keys.
        if (App.answerMode == 1) {
            params.put("action", "TouguAnswerQuestion");
            params.put("touguid", PrefsUtils.getString("uid"));
            contents = new String[]{"qid", "answertype", "mediaurl", "action", "touguid"};
        } else if (App.answerMode == 2) {
            params.put("action", "TouguAnswerMore");
            params.put("touguid", PrefsUtils.getString("uid"));
            contents = new String[]{"qid", "answertype", "mediaurl", "action", "touguid"};
        } else if (App.answerMode == 3) {
            params.put("action", "RushToAnswer");
            params.put("userid", PrefsUtils.getString("uid"));
            contents = new String[]{"qid", "answertype", "mediaurl", "action", "userid"};
        }
        String encrypt = RequestSigner.signWithSecret(params, contents, "YOUR_SIGN_SECRET");
        params.put("encrypt", encrypt);
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().submitAnswer(params).enqueue(new ResponseCallback<BaseCode>(this, new ResponseCallback.ResultListener() {
            @Override
            public void onSuccess(BaseCode data) {
                if (isActivityDestroyed()) return;
                Toast.makeText(context, "回答成功", Toast.LENGTH_SHORT).show();
                // Mode 1 and mode 3 broadcast a plain action. Every other mode, mode 2 included,
                // broadcasts the more-voice action carrying the uploaded URL.
                if (App.answerMode == 1) {
                    Intent intent = new Intent();
                    intent.setAction("ykt.answerAskme");
                    sendBroadcast(intent);
                } else if (App.answerMode == 3) {
                    Intent intent = new Intent();
                    intent.setAction("ykt.answerAskme.rush");
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("ykt.answerMoreVoice");
                    intent.putExtra("more_voice", mediaUrl);
                    sendBroadcast(intent);
                }

                ((App) getApplication()).finishAllActivities();
            }

            @Override
            public void onError(String errMsg) {
                if (!isActivityDestroyed()) doneButton.setEnabled(true);
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses running playback when the screen stops so audio does not go on behind another
        // screen. pause on a player in a bad state throws IllegalStateException, which is only
        // logged.
        try {
            if (mediaPlayer != null && isPlaying) {
                mediaPlayer.pause();
                isPlaying = false;
                playButton.setImageResource(R.mipmap.play);
                waveImage.setVisibility(View.VISIBLE);
                gifImage.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a player left paused or playing; a null player was already released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        //移除页面栈中的本页
        if (activityStack != null && activityStack.size() >= 1) {
            activityStack.remove(this);
        }
    }
}
