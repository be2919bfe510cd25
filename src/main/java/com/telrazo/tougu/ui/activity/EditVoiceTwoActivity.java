/*
 * Runs the second step of publishing a recorded voice take. It shows the take's length, plays or
 * pauses it, and lets the user attach stocks with live quotes. It then publishes through a chain
 * of asynchronous steps. A done tap calls requestOssToken. Its credentials feed uploadVoice, whose
 * success calls publishArticle, and a successful publish closes every registered screen. The
 * title, the stocks list, the player with its playing flag, and the done button's enabled state
 * are shared across these callbacks. Upload progress and failure reach the dialog only through the
 * handler's messages.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.telrazo.tougu.bean.OSSBean;
import com.telrazo.tougu.bean.OSSModel;
import com.telrazo.tougu.bean.Publish;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.bean.market.StockSnap;
import com.telrazo.tougu.interfaces.ProgressCallback;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.StockAddedAdapter;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.OssUploader;
import com.telrazo.tougu.utils.PrefsUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields because each step of the publish chain runs in a later callback and
 * reads what earlier steps stored.
 */
public class EditVoiceTwoActivity extends BaseActivity {

    public static final String TAG = "EditVoiceTwoActivity";

    /**
     * Local path of the recorded audio, read from the launch bundle under the TAG key; both the
     * player and the upload read from it.
     */
    private String audioPath;
    /**
     * The take's length as "mm:ss"; it stays null when the file could not be prepared in
     * onContextReady.
     */
    private String duration;
    private TextView durationView;
    private EditText titleEdit;
    private CheckBox chargeCheckBox;
    private ImageView playButton;
    private View doneView;
    private MediaPlayer mediaPlayer;
    /**
     * Whether the player is currently started. togglePlayback, the completion listener and onStop
     * flip it together with the play/pause icon and the wave/gif swap, so they never disagree.
     */
    private boolean playing = false;
    /**
     * Title captured at the done tap and read later by the upload success callback, after the edit
     * text may have changed.
     */
    private String title;
    private ImageView gifView, waveView;
    private ProgressDialog uploadDialog, loadingDialog;
    /**
     * Message codes for the handler below. Upload callbacks send these instead of touching the
     * dialog themselves, so the dialog changes run on the handler's looper.
     */
    public final static int MSG_SHOW_PROGRESS = 0;
    public final static int MSG_UPDATE_PROGRESS = 1;
    public final static int MSG_DISMISS_PROGRESS = 2;
    public final static int MSG_UPLOAD_FAILED = 3;
    /**
     * App-wide list of open screens, held here so onDestroy can remove this screen again.
     */
    private List<Activity> activityStack;

    /**
     * Selected stocks shared with the adapter. The search result replaces the whole list, and
     * later quote prices are written into its items in place.
     */
    private List<Spirit.ListBean> stocks = new ArrayList<>();
    private TextView addStockView;
    private RecyclerView stockRecyclerView;
    private StockAddedAdapter stockAdapter;
    /**
     * Built in a field initializer without an explicit looper, so it binds to the thread that
     * constructs the activity, which for an Activity is the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case MSG_SHOW_PROGRESS:
                    uploadDialog.show();
                    break;

                case MSG_UPDATE_PROGRESS:
                    Bundle bundle = message.getData();
                    final long currentSize = bundle.getLong("currentSize");
                    final long totalSize = bundle.getLong("totalSize");
                    OSSLog.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: "
                            + totalSize);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Percent done is currentSize * 100 / totalSize in long arithmetic,
                            // then cast; for example 512000 of 2048000 bytes gives 25. Multiplying
                            // before dividing keeps the fraction from truncating to 0.
                            uploadDialog.setProgress((int) (currentSize * 100 / totalSize));
                        }
                    }).start();
                    break;

                case MSG_DISMISS_PROGRESS:
                    uploadDialog.dismiss();
                    break;

                case MSG_UPLOAD_FAILED:
                    // The done button is re-enabled here, on the main thread, for the failure
                    // callback that posts this message.
                    uploadDialog.dismiss();
                    Toast.makeText(context, "发布语音失败", Toast.LENGTH_SHORT).show();
                    doneView.setEnabled(true);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Request code tying the stock search screen's result to onActivityResult.
     */
    public static final int REQUEST_STOCK_SEARCH = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_voice_two;
    }

    @Override
    public void initData(Bundle bundle) {
        // The audio path arrives under the TAG constant as its key.
        audioPath = bundle.getString(TAG);
    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.editvoicetwo_top);
        View backView = topView.findViewById(R.id.back);
        TextView centerTitleView = topView.findViewById(R.id.title);
        centerTitleView.setText("语音发布");

        titleEdit = findViewById(R.id.editvoicetwo_title);
        chargeCheckBox = findViewById(R.id.editvoicetwo_checkbox);
        playButton = findViewById(R.id.editvoicetwo_play);
        durationView = findViewById(R.id.editvoicetwo_during);
        doneView = findViewById(R.id.editvoicetwo_done);

        final View chargerView = findViewById(R.id.editvoicetwo_charge);
        gifView = findViewById(R.id.editvoicetwo_gif);
        waveView = findViewById(R.id.editvoicetwo_wave);

        //控制可见性和默认选中状态
        // The charge option appears only when the stored status is 100. It starts unchecked, so
        // articles are free unless the user opts in.
        if (PrefsUtils.getInt("chargestatus") == 100) {
            chargerView.setVisibility(View.VISIBLE);
            chargeCheckBox.setChecked(false);
        }

        // These clicks are handled in widgetClick, which switches on the view id.
        backView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        //进度条
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("上传语音中,请等待上传完成...");
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setIndeterminate(false);
        // Progress starts at 100 and is overwritten by the first progress message once an upload
        // begins.
        uploadDialog.setProgress(100);
        // A null number format hides the "current/max" text, leaving only the percentage.
        uploadDialog.setProgressNumberFormat(null);
        // Not cancelable, so the user cannot dismiss it while an upload is still running.
        uploadDialog.setCancelable(false);

        //股票选择器
        View stockChoiceLayout = findViewById(R.id.editvoicetwo_stockchoose);
        addStockView = stockChoiceLayout.findViewById(R.id.stockchoose_textview_add);
        addStockView.setOnClickListener(this);
        stockRecyclerView = stockChoiceLayout.findViewById(R.id.stockchoose_rv);
        stockRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        stockRecyclerView.setNestedScrollingEnabled(false);
        stockAdapter = new StockAddedAdapter(0);
        // The adapter is handed the same list instance; onActivityResult passes the new list again
        // after it swaps the field.
        stockAdapter.setStockList(stocks);
        stockAdapter.setListener(itemClickListener);
        stockRecyclerView.setAdapter(stockAdapter);
    }

    StockAddedAdapter.OnStockAddedActionListener itemClickListener = new StockAddedAdapter.OnStockAddedActionListener() {
        @Override
        public void onItemClick(int position) {

        }
    };

    @Override
    protected void onContextReady(Context context) {
        // Registers this screen in the app-wide list that finishAllActivities closes after a
        // successful publish. onDestroy removes this screen's own entry to pair with this add.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);

        //获取语音时间
        mediaPlayer = new MediaPlayer();
        try {
            // prepare() runs synchronously, so the duration can be read on the next line.
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            // getDuration reports milliseconds.
            double dm = mediaPlayer.getDuration();
            // The length in milliseconds is formatted as a clock time in UTC, so no zone offset
            // shifts it. For example, 83000 ms shows as "01:23"; a take is at most 30 minutes.
            Date currentDate = new Date(new Double(dm).longValue());
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            duration = sdf.format(currentDate);
            durationView.setText(duration);
            // The player is used only to measure the length here. It is released and nulled, so
            // the first play tap takes the branch that builds a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e1) {
            e1.printStackTrace();
            // A player that failed to prepare cannot start; the first play tap builds a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // Hides the keyboard before finishing so it does not linger over the previous
                // screen.
                KeyboardUtils.hideKeyboard(titleEdit, context);
                finish();
                break;

            case R.id.editvoicetwo_play:
                togglePlayback();
                break;
            case R.id.editvoicetwo_done:
                // Stored in the field because publishArticle runs only after the token request and
                // the upload have both completed.
                title = titleEdit.getText().toString();
                KeyboardUtils.hideKeyboard(titleEdit, context);
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
                } else {
                    //请求token
                    requestOssToken();
                    // Disabled to block duplicate publishes while the chain runs. Each failure
                    // path, in the token, upload and publish callbacks, enables it again.
                    doneView.setEnabled(false);
                }
                break;

            case R.id.stockchoose_textview_add:
                Intent intent = new Intent(context, StockSearchActivity.class);
                // The current selection goes to the search screen as a Serializable extra so it
                // can start from what is already chosen.
                intent.putExtra("StockSearchActivity", (Serializable) stocks);
                startActivityForResult(intent, REQUEST_STOCK_SEARCH);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search leaves the current stocks and adapter untouched.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case REQUEST_STOCK_SEARCH:
                if (resultCode == RESULT_OK) {
                    try {
                        // Replaces the list wholesale with the search screen's result; a missing
                        // extra or a wrong type lands in the catch below.
                        stocks = (List<Spirit.ListBean>) data.getSerializableExtra("stockResult");
                        stockAdapter.setStockList(stocks);
                        // Joins secucodes with commas and drops the trailing one; for example
                        // codes X and Y build "X,Y," and end as "X,Y".
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < stocks.size(); i++) {
                            sb.append(stocks.get(i).getSecucode()).append(",");
                        }
                        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                        String codes = sb.toString();
                        // An empty selection sends no quote request.
                        if (!TextUtils.isEmpty(codes)) {
                            loadStockQuotes(codes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void loadStockQuotes(String codes) {
        // Shares the loadingDialog field with requestOssToken; each request replaces it with its
        // own dialog.
        loadingDialog = DialogHelper.showProgressDialog(context, "请求股价...");
        Map<String, String> params = new HashMap<>();
        params.put("action", "getNewQuoteSnap");
        params.put("secucode", codes);
        // Only action and secucode are signed; source is added after signing and is not part of
        // the signature.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "secucode"}, "QUOTE_SIGN_SECRET"));
        params.put("source", "tg_android");

        QuoteApiClient.getInstance().getApi().fetchStockSnap(params).enqueue(new Callback<StockSnap>() {

            @Override
            public void onResponse(Call<StockSnap> call, Response<StockSnap> response) {
                // Returns before touching the dialog or the list once the screen is gone.
                if (isActivityDestroyed()) return;
                loadingDialog.dismiss();
                StockSnap body = response.body();
                // This quote service reports success as error 0, unlike the app API below, which
                // uses -1.
                if (response.isSuccessful() && body != null && body.getError() == 0) {
                    try {
                        List<StockSnap.SecuBean> quotes = body.getSecu();
                        for (int i = 0; i < stocks.size(); i++) {
                            for (int j = 0; j < quotes.size(); j++) {
                                Spirit.ListBean listBean = stocks.get(i);
                                StockSnap.SecuBean secuBean = quotes.get(j);
                                // Items are matched by stock code against each quote's code; a
                                // stock with no matching quote keeps its previous price and
                                // change.
                                if (listBean.getStockCode().equals(secuBean.getCode())) {
                                    listBean.setClose(secuBean.getClose());
                                    listBean.setUpDownPer(secuBean.getUpDownPer());
                                }
                            }
                        }
                        // Passing the list again makes the adapter show the prices just written
                        // into its items.
                        stockAdapter.setStockList(stocks);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<StockSnap> call, Throwable t) {
                if (isActivityDestroyed()) return;
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 将股票信息拼接为json串
     */
    private String buildStocksJson() {
        // Returns "" for an empty selection, otherwise a JSON array with one object per stock
        // holding secucode, secuname, price and creationtime. If a JSONException occurs, the
        // result stays "".
        String value = "";
        if (stocks.size() == 0) {
            return value;
        }
        try {
            //拼接json串
            JSONArray array = new JSONArray();
            for (int i = 0; i < stocks.size(); i++) {
                Spirit.ListBean listBean = stocks.get(i);
                JSONObject ob = new JSONObject();
                ob.put("secucode", listBean.getSecucode());
                ob.put("secuname", listBean.getStockName());
                ob.put("price", listBean.getClose());
                // A null or empty creation time is sent as "" rather than omitted or left null.
                ob.put("creationtime", TextUtils.isEmpty(listBean.getCreateTime()) ? "" : listBean.getCreateTime());
                array.put(ob);
            }
            value = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 请求OSS token
     */
    private void requestOssToken() {
        loadingDialog = DialogHelper.showProgressDialog(context, "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetAppOssToken");
        params.put("userid", PrefsUtils.getString("uid"));
        // The current time in milliseconds goes into the signed fields, so each token request
        // carries a fresh signature.
        params.put("optime", String.valueOf(System.currentTimeMillis()));
        // The signature covers action, userid and optime; source and token are added afterwards
        // and are not signed.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid", "optime"}, "API_SIGN_SECRET"));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        ApiService.getInstance().fetchOssBean(params).enqueue(new Callback<OSSBean>() {
            @Override
            public void onResponse(Call<OSSBean> call, Response<OSSBean> response) {
                // Returns before the dialog or the button are touched once the screen is
                // destroyed.
                if (isDestroyed()) return;
                loadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    doneView.setEnabled(true);
                    return;
                }
                OSSBean body = response.body();
                // errNo -1 means success for this API; the returned credentials go straight to the
                // upload.
                if (body != null && -1 == body.getErrNo()) {
                    uploadVoice(body.getResult());
                } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                    Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    doneView.setEnabled(true);
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    doneView.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<OSSBean> call, Throwable t) {
                if (isDestroyed()) return;
                loadingDialog.dismiss();
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                doneView.setEnabled(true);
            }

        });
    }

    /**
     * 上传语音
     */
    private void uploadVoice(OSSModel result) {
        // The progress dialog is shown through the handler before the upload starts, so progress
        // messages land on a visible dialog.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        // The uploader is built from the credentials the token request returned.
        OssUploader uploader = OssUploader.getInstance(context, result);
        uploader.uploadFile(audioPath, 1, new ProgressCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onProgress(PutObjectRequest o, long currentSize, long totalSize) {
                // Each progress report is packed into a message for the handler instead of
                // updating the dialog here.
                if (isDestroyed()) return;
                Message message = Message.obtain();
                message.what = MSG_UPDATE_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putLong("currentSize", currentSize);
                bundle.putLong("totalSize", totalSize);
                Log.e("OSS", String.valueOf(currentSize));
                Log.e("OSS", String.valueOf(totalSize));
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                if (isDestroyed()) return;
                // The public URL is the CDN base followed by the object key the upload used.
                String url = AppConstants.VOD_CDN_BASE_URL + putObjectRequest.getObjectKey();

                // publishArticle only enqueues its request, so the dialog is dismissed right away,
                // before the publish result arrives.
                publishArticle(title, url);
                handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                if (isDestroyed()) return;
                // The failure message both dismisses the dialog and re-enables the done button on
                // the handler's thread.
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        });

    }

    private void togglePlayback() {
        // Pausing keeps the prepared player, so the next tap resumes from the same position.
        if (playing) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                playing = false;
                playButton.setImageResource(R.mipmap.play);
                waveView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playing = true;
                playButton.setImageResource(R.mipmap.pause);
                waveView.setVisibility(View.INVISIBLE);
                gifView.setVisibility(View.VISIBLE);
            } else {
                // A new player is built whenever none exists: on the first tap, after playback
                // completes, or after a failed prepare.
                mediaPlayer = new MediaPlayer();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playing = false;
                                playButton.setImageResource(R.mipmap.play);
                                waveView.setVisibility(View.VISIBLE);
                                gifView.setVisibility(View.INVISIBLE);
                                // Releasing on completion means the next tap prepares the file
                                // again and plays it from the start.
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        });
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playing = true;
                    playButton.setImageResource(R.mipmap.pause);
                    waveView.setVisibility(View.INVISIBLE);
                    gifView.setVisibility(View.VISIBLE);
                    // The animated gif is loaded each time a new player starts, and it shows while
                    // the wave image is hidden.
                    Glide.with(EditVoiceTwoActivity.this)
                            .load(R.mipmap.gif_play)
                            .asGif()
                            .into(gifView);
                } catch (IOException e) {
                    // The unprepared player is released so the next tap prepares a fresh one.
                    Log.e(TAG, "prepare() failed");
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            if (playing) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses any running playback and resets the icons to match. An
        // IllegalStateException from the player is caught and only logged.
        try {
            if (mediaPlayer != null) {
                if (playing) {
                    mediaPlayer.pause();
                    playing = false;
                    playButton.setImageResource(R.mipmap.play);
                    waveView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void publishArticle(final String title, final String url) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "PublishArticles");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("title", title);
        params.put("description", "");
        params.put("mediaurl", url);
        params.put("jobid", "-1");
        params.put("cover", "");
        // The flag is the inverse of the checkbox: checked sends "false", meaning a paid article,
        // and unchecked sends "true".
        params.put("isfree", chargeCheckBox.isChecked() ? "false" : "true");
        params.put("stocks", buildStocksJson());
        // All content fields are signed; token and source are added afterwards and are not part of
        // the signature.
        params.put("encrypt", RequestSigner.signWithSecret(params,
                new String[]{"action", "userid", "title", "description", "mediaurl", "jobid", "cover", "isfree", "stocks"}
                , "API_SIGN_SECRET"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");

        ApiService.getInstance().fetchPublish(params).enqueue(new Callback<Publish>() {
            @Override
            public void onResponse(Call<Publish> call, Response<Publish> response) {
                if (isDestroyed()) return;
                if (!response.isSuccessful()) {
                    doneView.setEnabled(true);
                    Toast.makeText(EditVoiceTwoActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Publish body = response.body();
                // errNo -1 means success here as well.
                if (body != null && -1 == body.getErrNo()) {
                    Toast.makeText(EditVoiceTwoActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The broadcast with this action lets other screens hear of the new article.
                    // finishAllActivities then closes every registered screen, including this one.
                    intent.setAction("ykt.addArtical");
                    sendBroadcast(intent);
                    ((App) getApplication()).finishAllActivities();
                } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                    doneView.setEnabled(true);
                    Toast.makeText(EditVoiceTwoActivity.this, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    doneView.setEnabled(true);
                    Toast.makeText(EditVoiceTwoActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Publish> call, Throwable t) {
                if (isDestroyed()) return;
                doneView.setEnabled(true);
                Toast.makeText(EditVoiceTwoActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held, whether it is paused or playing, when the screen is
        // destroyed.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        // Removes this screen from the app-wide list so a later finishAllActivities call does not
        // reach a destroyed activity.
        if (activityStack != null && activityStack.size() >= 1) {
            activityStack.remove(this);
        }
    }
}
